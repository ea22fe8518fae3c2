/*
 * Handles the "notification_refresh" broadcast by moving the call notification on to the sub
 * number after the one whose seqNo the intent carries. The lookup wraps from the last entry back
 * to the first.
 */
package com.zennelia.chinaunicom.wxh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.NotificationHelper;

import app.model.CacheEntry;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final String seqNo = intent.getStringExtra("seqNo");

        // Any other action is ignored.
        if (action.equals("notification_refresh")) {
            WxhApplication app = (WxhApplication)context.getApplicationContext();
            CacheEntry nextNumber = app.getNextSubNumber(seqNo);
            // After a process restart no number is loaded yet: the notification shows the app's state.
            if (nextNumber == null) {
                NotificationHelper.getInstance().refreshNotification(context);
                return;
            }
            // The last argument is true when at most one sub number is cached. In that case
            // getNextSubNumber returns the same entry it was given.
            NotificationHelper.getInstance().showCallNotification(context, nextNumber, app.getSubNumbers().size() <= 1);
        }
    }
}
