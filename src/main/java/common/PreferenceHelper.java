/*
 * Reads and writes one private preferences file. The typed getter or setter is picked by checking
 * Integer, Long, Boolean and Float in that order, and anything else is treated as a string, so
 * reading a value back needs a default of the type it was stored with.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the analytics SDK in the "punch" preferences; the type of the value (or of the default)
 * picks the stored type.
 */
public class PreferenceHelper {

    private static final String PREFS_NAME = "punch";

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            // SharedPreferences throws ClassCastException if the value stored under key has a
            // different type from the default's.
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        return preferences.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored by toString; a null value removes the key, as putString with
            // null does.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // following get sees the new value.
        editor.apply();
    }
}
