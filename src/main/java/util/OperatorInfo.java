package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The prefetched number of the one-key login: the masked mobile, the access code the carrier
 * issued for it, how long that code lives (seconds) and the operator ("CU", "CT" or "CM"). It is
 * kept in memory and, after persist, in preferences, so a later prefetch can be answered from
 * there while the code lives.
 */
public class OperatorInfo {
    private static final String PREFS_NAME = "unicom_one_login_prefetch";

    private static String accessCode;
    private static String mobile;
    private static long expires;
    private static long fetchTime;
    private static String operatorType;
    private static String timeoutMessage;

    public static void setAccessCode(String accessCode) {
        OperatorInfo.accessCode = accessCode;
    }

    public static void setMobile(String mobile) {
        OperatorInfo.mobile = mobile;
    }

    public static void setExpires(long expires) {
        OperatorInfo.expires = expires;
    }

    public static void setFetchTime(long fetchTime) {
        OperatorInfo.fetchTime = fetchTime;
    }

    public static void setOperatorType(String operatorType) {
        OperatorInfo.operatorType = operatorType;
    }

    public static String getAccessToken() {
        return accessCode;
    }

    public static String getPhoneNumber() {
        return mobile;
    }

    public static long getExpiresIn() {
        return expires;
    }

    public static String getOperatorType() {
        return operatorType;
    }

    /**
     * Text for a timed-out prefetch; null when none was configured.
     */
    public static String getTimeoutMessage() {
        return timeoutMessage;
    }

    public static boolean isPrefetched() {
        return !TextUtils.isEmpty(accessCode);
    }

    public static boolean isPrefetchExpired() {
        return isExpired(fetchTime, expires);
    }

    /**
     * Stores the current prefetch with its fetch time.
     */
    public static void persist(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("accessCode", accessCode)
                .putString("mobile", mobile)
                .putLong("expires", expires)
                .putLong("fetchTime", fetchTime)
                .putString("operatorType", operatorType)
                .apply();
    }

    /**
     * The stored prefetch as {accessCode, mobile, expires, operatorType}; null when none is stored
     * or its code has expired.
     */
    public static JSONObject getPrefetchResult(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String storedCode = prefs.getString("accessCode", null);
        long storedExpires = prefs.getLong("expires", 0);
        if (TextUtils.isEmpty(storedCode) || isExpired(prefs.getLong("fetchTime", 0), storedExpires)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("accessCode", storedCode);
            json.put("mobile", prefs.getString("mobile", ""));
            json.put("expires", storedExpires);
            json.put("operatorType", prefs.getString("operatorType", ""));
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean isExpired(long fetchTime, long expires) {
        return System.currentTimeMillis() >= fetchTime + expires * 1000;
    }
}
