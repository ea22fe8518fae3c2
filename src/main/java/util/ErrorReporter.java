package util;

import android.util.Log;

/**
 * Records an error of the one-key login engine with its code.
 */
public class ErrorReporter {
    private static final String TAG = "UnicomOneLogin";

    public static void report(String code, String msg) {
        Log.e(TAG, code + ": " + msg);
    }
}
