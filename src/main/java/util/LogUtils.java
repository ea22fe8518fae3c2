package util;

import android.util.Log;

/**
 * Debug logging of the account SDK, off until setEnabled(true). The callers use several names
 * for the same debug line.
 */
public class LogUtils {
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        LogUtils.enabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
