/*
 * Posts one ongoing notification with id 1001 on channel "wxh", either a call-monitor layout for a
 * single sub number or a plain message layout; since both use that id, each post replaces whatever
 * was shown before. refreshNotification picks between them from the application's main number and
 * sub-number list. Below Android O both show methods post nothing. The singleton is created
 * eagerly and keeps no state.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.NotificationBroadcastReceiver;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import app.model.CacheEntry;

public class NotificationHelper {
    private static NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    private NotificationHelper(){

    }

    /**
     * The layout shows the entry's number and a label ending in its seqNo. When theOnly is false a
     * refresh button is shown that sends "notification_refresh" with that seqNo to
     * NotificationBroadcastReceiver; a tap on container0 brings up MainActivity without stacking a
     * second copy.
     */
    public void showCallNotification(Context context, CacheEntry entry, boolean theOnly) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RemoteViews views;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_mc_monitor);
            views.setTextViewText(R.id.txt_main_number, entry.getNumber());
            views.setTextViewText(R.id.txt_sub_number, "小号" + entry.getSeqNo());
            if(!theOnly){
                Intent br = new Intent(context, NotificationBroadcastReceiver.class);
                br.setAction("notification_refresh");
                br.putExtra("seqNo", entry.getSeqNo());
                views.setViewVisibility(R.id.btn_refresh, View.VISIBLE);
                // FLAG_UPDATE_CURRENT keeps one pending intent for request code 1001 but replaces
                // its extras, so the button always carries the latest seqNo.
                views.setOnClickPendingIntent(R.id.btn_refresh, PendingIntent.getBroadcast(context, 1001, br, PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                views.setViewVisibility(R.id.btn_refresh, View.GONE);
            }
            views.setOnClickPendingIntent(R.id.container0, PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            String CHANNEL_ONE_NAME = "wxh";
            NotificationChannel notificationChannel;
            // Created on each post; creating a channel that already exists leaves its importance
            // unchanged.
            notificationChannel = new NotificationChannel(CHANNEL_ONE_NAME, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ONE_NAME);
            final Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(views)
                    .setAutoCancel(false).setOngoing(true).build();
            // Ongoing and not auto-cancelled, so it stays until replaced by another post with id
            // 1001.
            manager.notify(1001, notification);
        }

    }

    /**
     * Same channel, id and tap target as the call notification, but with only a text line and no
     * refresh button.
     */
    public void showMessageNotification(Context context, String message){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        RemoteViews views;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            views = new RemoteViews(context.getPackageName(), R.layout.layout_mc_message);
            views.setTextViewText(R.id.txt_message, message);
            views.setOnClickPendingIntent(R.id.container0, PendingIntent.getActivity(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            String CHANNEL_ONE_NAME = "wxh";
            NotificationChannel notificationChannel;
            notificationChannel = new NotificationChannel(CHANNEL_ONE_NAME, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder builder = new Notification.Builder(context, CHANNEL_ONE_NAME);
            final Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher).setCustomContentView(views)
                    .setAutoCancel(false).setOngoing(true).build();
            manager.notify(1001, notification);
        }
    }

    public void refreshNotification(Context context) {

        WxhApplication app = (WxhApplication) context.getApplicationContext();
        // Three cases: no main number, no sub numbers, or a call notification for the first sub
        // number, whose refresh button appears only when there are two or more, e.g. three sub
        // numbers show the first one with the button, one shows it without.
        if (app.getMainNumber() == null) {
            NotificationHelper.getInstance().showMessageNotification(context,
                    "请登录");
        } else if (app.getSubNumbers().size() == 0) {
            NotificationHelper.getInstance().showMessageNotification(context,
                    "申请小号");
        } else {
            NotificationHelper.getInstance().showCallNotification(context, app.getSubNumbers().get(0),
                    app.getSubNumbers().size() <= 1);
        }
    }
}
