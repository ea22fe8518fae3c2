package app.ui;

import android.content.Context;

/**
 * Below API 26 each sub number has its own notification (NotificationHelper2); logging out
 * removes them.
 */
public class LogoutHelper {
    private static final LogoutHelper instance = new LogoutHelper();

    private LogoutHelper() {
    }

    public static LogoutHelper getInstance() {
        return instance;
    }

    public void onLogout(Context context) {
        NotificationHelper2.getInstance().cancelAllNotifications(context);
    }
}
