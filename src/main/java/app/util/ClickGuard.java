package app.util;

import android.os.SystemClock;

/**
 * Drops a second tap that comes within a second of the previous accepted one.
 */
public class ClickGuard {
    private static final long MIN_INTERVAL = 1000;
    private static long lastClickTime = -1;

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
