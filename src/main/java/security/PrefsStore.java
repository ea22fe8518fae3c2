package security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the fingerprint login: the Base64 secret it protects ("pwdEncode") and the IV of
 * its cipher ("iv").
 */
public class PrefsStore {
    private static final String PREFS_NAME = "fingerprint_store";
    private static PrefsStore instance;
    private final SharedPreferences preferences;

    private PrefsStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
