/*
 * Posts one ongoing notification for each sub-number entry cached by the application. Each
 * notification opens MainActivity, and its id comes from the entry's seqNo. The same id lets a
 * single entry's notification be cancelled later, and cancelAllNotifications clears everything at
 * once. A single eagerly created instance is shared, and it holds no state.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import app.model.CacheEntry;

public class SubNumberNotificationHelper {

    private static SubNumberNotificationHelper instance =
            new SubNumberNotificationHelper();

    private SubNumberNotificationHelper() {
    }

    public static SubNumberNotificationHelper getInstance() {

        return instance;
    }

    public void showNotifications(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP reuses MainActivity when it is already on top of its task, instead of
        // starting a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The application context must be a WxhApplication, because the entries are read from it.
        // Each seqNo must parse as an int, or parseInt throws NumberFormatException.
        for (CacheEntry cacheEntry :
                ((WxhApplication) (context.getApplicationContext())).getSubNumbers()) {
            // The seqNo serves as both notification id and PendingIntent request code, so each
            // entry gets its own tap intent and reposting replaces it. cancelNotification derives
            // the same id from the seqNo.
            int notify_id = Integer.parseInt(cacheEntry.getSeqNo());
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(cacheEntry.getTitle())
                    .setContentText("小号" + cacheEntry.getNumber())
                    .setAutoCancel(false)
                    .setOngoing(true)//设置不可清除
                    .setContentIntent(pendingIntent)
                    .build();
            notificationManager.notify(notify_id, notification);
        }
    }


    public void cancelAllNotifications(Context context) {
        NotificationManager myNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only the sub-number ones.
        myNotificationManager.cancelAll();
    }

    public void cancelNotification(Context context, String seqNo) {
        // Parses seqNo the same way showNotifications does, so it finds the notification posted
        // for that entry.
        int notify_id = Integer.parseInt(seqNo);
        NotificationManager myNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        myNotificationManager.cancel(notify_id);

    }
}
