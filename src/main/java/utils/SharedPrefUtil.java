package utils;

import android.content.Context;

/**
 * Text values of the login page in the "unicom_account_login" preferences (the numbers whose
 * agreement was accepted are stored as "1").
 */
public class SharedPrefUtil {
    private static final String PREFS_NAME = "unicom_account_login";

    public static void put(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
