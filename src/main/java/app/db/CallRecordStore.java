package app.db;

import android.content.ContentValues;
import android.content.Context;

import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.provider.CallRecordProvider;
import com.zennelia.chinaunicom.wxh.provider.SmsRecordProvider;

import app.model.CallRecord;
import app.util.CryptoUtil;
import model.SmsRecord;

/**
 * Writes call records and messages through the providers, so the screens' loaders reload. The
 * other party's number is stored encrypted with the application's key, the form the screens
 * select on.
 */
public class CallRecordStore {

    public void save(Context context, CallRecord record) {
        ContentValues values = new ContentValues();
        values.put(CallRecordDatabase.CALL_ID, record.getCallId());
        values.put(CallRecordDatabase.OTHER_PART, encryptNumber(context, record.getOtherMdn()));
        values.put(CallRecordDatabase.SUB_NUMBER, record.getSubMdn());
        values.put(CallRecordDatabase.CALL_TIME, record.getStartTime());
        values.put(CallRecordDatabase.TYPE, record.getCallType());
        values.put(CallRecordDatabase.STATUS, record.getStatus());
        context.getContentResolver().insert(CallRecordProvider.CONTENT_URI, values);
    }

    /**
     * A message whose inbox _id is already stored is skipped (by the provider), as the inbox loader
     * delivers the same rows again.
     */
    public void insertSms(Context context, SmsRecord record) {
        ContentValues values = new ContentValues();
        values.put(CallRecordDatabase.SMS_ID, record.getId());
        values.put(CallRecordDatabase.OTHER_PART, encryptNumber(context, record.getPhoneNumber()));
        values.put(CallRecordDatabase.SUB_NUMBER, record.getSubNumber());
        values.put(CallRecordDatabase.CALL_TIME, record.getTime());
        values.put(CallRecordDatabase.TYPE, record.getType());
        values.put(CallRecordDatabase.CONTENT, record.getContent());
        // A received message waits for its mark; a sent one has none.
        values.put(CallRecordDatabase.STATUS, "1".equals(record.getType()) ? "0" : "1");
        context.getContentResolver().insert(SmsRecordProvider.CONTENT_URI, values);
    }

    private String encryptNumber(Context context, String number) {
        return CryptoUtil.encrypt(number, ((WxhApplication) context.getApplicationContext()).getIv());
    }
}
