/*
 * Stores account values in the private "account_cache" preferences file. Both the key and the
 * value pass through EncryptUtils.encrypt. Reads encrypt the key again to find the slot and
 * decrypt the stored string. Longs are kept as decimal text, so putLong and getLong use the same
 * string slots as putString and getString. Each package-level method fixes the file name and hands
 * off to a private helper that takes the file name as a parameter.
 */
package cn.wo.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.punch.EncryptUtils;

public final class AccountPrefs {
    static final String PREFS_NAME = "account_cache";

    private AccountPrefs() {
    }

    static void putString(Context context, String key, String val) {
        putStringInPrefs(context, PREFS_NAME, key, val);
    }

    /**
     * Encrypts the key to find the slot and decrypts what is stored there. A missing slot feeds ""
     * to decrypt. Any exception from either step is printed and the result stays "".
     */
    private static String getStringFromPrefs(Context context, String prefsName, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                prefsName, 0);
        String ret = "";
        try {
            // 根据key解密，获取value
            ret = EncryptUtils.decrypt(context, preferences.getString(EncryptUtils.encrypt(context, key), ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Removal finds the entry only because encrypt turns the same key into the same stored name on
     * each call; every read and write in this class relies on that too.
     */
    private static void removeKey(Context context, String prefsName, String key) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                prefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        //通过删除源文件key,删除key
        editor.remove(EncryptUtils.encrypt(context, key));
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    private static void putStringInPrefs(Context context, String prefsName, String key, String val) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                prefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        // If encryption throws, nothing has been put on the editor yet, so the commit below writes
        // nothing and any earlier value stays.
        try {
            //encrypt 加密 数据加密
            editor.putString(EncryptUtils.encrypt(context, key), EncryptUtils.encrypt(context, val));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    static long getLong(Context context, String key, long defaultVal) {
        return getLongFromPrefs(context, PREFS_NAME, key, defaultVal);
    }

    /**
     * Returns defaultVal when the decrypted text is empty or when decryption or Long.parseLong
     * throws; stored text "7200000" gives 7200000.
     */
    private static long getLongFromPrefs(Context context, String prefsName, String key,
                                         long defaultVal) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                prefsName, 0);
        try {
            String str = EncryptUtils.decrypt(context, preferences.getString(EncryptUtils.encrypt(context, key), ""));
            if (!TextUtils.isEmpty(str))
                defaultVal = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultVal;
    }

    static void putLong(Context context, String key, long val) {
        putLongInPrefs(context, PREFS_NAME, key, val);
    }

    private static void putLongInPrefs(Context context, String prefsName, String key, long val) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(
                prefsName, 0);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // The long is stored as text, so 7200000 becomes "7200000", which getLongFromPrefs
            // parses back.
            editor.putString(EncryptUtils.encrypt(context, key), EncryptUtils.encrypt(context, val + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    static void remove(Context context, String key) {
        removeKey(context, PREFS_NAME, key);
    }

    public static String getString(Context context, String key) {
        return getStringFromPrefs(context, PREFS_NAME, key);
    }
}
