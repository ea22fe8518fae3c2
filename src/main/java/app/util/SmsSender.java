package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;

import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.bo.Person;

import java.util.ArrayList;
import java.util.Date;

import app.db.CallRecordStore;
import model.SmsRecord;

/**
 * Calls and texts from the main number ("0") or a sub number ("1".."4"). Traffic of sub number N
 * goes to "11645" + N + the number, the form the inbox shows for relayed messages. Both go out
 * through the SIM chosen as the main number's (WxhApplication.getDefaultSim) when there is one.
 */
public class SmsSender {
    private static final String RELAY_PREFIX = "11645";

    public static void dial(Activity activity, String sim, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", relayAddress(sim, number), null));
        PhoneAccountHandle account = findPhoneAccount(activity);
        if (account != null) {
            intent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, account);
        }
        activity.startActivity(intent);
    }

    /**
     * The message is also stored as sent, so the conversation shows it.
     */
    public static void sendSms(Activity activity, String seq, String number, String text) {
        WxhApplication app = (WxhApplication) activity.getApplication();
        SmsManager smsManager = SmsManager.getDefault();
        SubscriptionInfo sim = app.getDefaultSim();
        if (sim != null) {
            smsManager = SmsManager.getSmsManagerForSubscriptionId(sim.getSubscriptionId());
        }
        String other = normalizeNumber(number);
        ArrayList<String> parts = smsManager.divideMessage(text);
        if (parts.size() > 1) {
            smsManager.sendMultipartTextMessage(relayAddress(seq, other), null, parts, null, null);
        } else {
            smsManager.sendTextMessage(relayAddress(seq, other), null, text, null, null);
        }

        SmsRecord record = new SmsRecord();
        record.setSubNumber("0".equals(seq) ? app.getMainNumber() : app.getNumberByIndex(seq));
        record.setPhoneNumber(other);
        record.setType("2");
        record.setTime(DateFormatter.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
        record.setContent(text);
        new CallRecordStore().insertSms(activity, record);
    }

    public static void sendSms(Activity activity, String seq, ArrayList<Person> persons, String text) {
        for (Person person : persons) {
            sendSms(activity, seq, person.getPhone(), text);
        }
    }

    /**
     * Digits (and a leading "+") only, without the country code: "+86 138-0000-0000" gives
     * "13800000000".
     */
    public static String normalizeNumber(String number) {
        return stripNumber(PhoneNumberUtils.normalizeNumber(number));
    }

    /**
     * Drops a leading "+86", "0086", or "86" before an 11-digit number.
     */
    public static String stripNumber(String number) {
        if (number.startsWith("+86")) {
            return number.substring(3);
        }
        if (number.startsWith("0086")) {
            return number.substring(4);
        }
        if (number.startsWith("86") && number.length() == 13) {
            return number.substring(2);
        }
        return number;
    }

    private static String relayAddress(String seq, String number) {
        if ("0".equals(seq)) {
            return number;
        }
        return RELAY_PREFIX + seq + number;
    }

    /**
     * Null without a chosen SIM, or when the phone accounts cannot be read (no READ_PHONE_STATE);
     * the system then picks the SIM.
     */
    private static PhoneAccountHandle findPhoneAccount(Activity activity) {
        SubscriptionInfo sim = ((WxhApplication) activity.getApplication()).getDefaultSim();
        TelecomManager telecom = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        if (sim == null || telecom == null) {
            return null;
        }
        try {
            for (PhoneAccountHandle handle : telecom.getCallCapablePhoneAccounts()) {
                if (handle.getId().equals(String.valueOf(sim.getSubscriptionId()))
                        || handle.getId().equals(sim.getIccId())) {
                    return handle;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return null;
    }
}
