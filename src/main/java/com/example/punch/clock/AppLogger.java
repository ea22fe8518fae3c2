/*
 * Gates tagged debug and info messages behind one process-wide flag that setEnabled sets; while
 * the flag is false, both logging methods return without building anything.
 */
package com.example.punch.clock;

public class AppLogger {

    private static boolean enabled;

    static void setEnabled(boolean enable) {
        enabled = enable;
    }

    // Only builds the message; nothing is written out.
    public static void logDebug(String tag, String message) {
        if (enabled) {
            String line = "[" + tag + "] " + message;
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            String line = "[" + tag + "] " + message;
        }
    }

}
