/*
 * Checks three things driven through WxhApplication's state and helpers. The ongoing notification
 * (id 1001) is inflated from its RemoteViews, and its refresh button is clicked to cycle through
 * sub numbers. Per-number notifications are cancelled by seqNo. Finally, a return to the app after
 * the phone goes idle brings the backend's call records into CallRecordProvider. Only the last
 * test logs in through HomeDriver; the first two put sub numbers straight into the application's
 * list.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;
import com.zennelia.chinaunicom.wxh.provider.CallRecordProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import app.model.CacheEntry;
import stubs.server.AppBackend;

/** The ongoing notification's next-number button, per-number notifications, the idle phone syncing call records. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest extends HomeDriver {
    /**
     * The Robolectric application, shared by all three tests through this field.
     */
    WxhApplication app = (WxhApplication) RuntimeEnvironment.getApplication();

    /**
     * Applies the posted notification's content view to a new FrameLayout on each call, so every
     * read sees the latest notification 1001.
     */
    View shown() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1001).contentView.apply(app, new FrameLayout(app));
    }

    String shown(int id) {
        return ((TextView) shown().findViewById(id)).getText().toString();
    }

    /**
     * Clicks the refresh button of the inflated view, then idles the main looper so the
     * notification is updated before it is read again.
     */
    void next() {
        shown().findViewById(R.id.btn_refresh).performClick();
        idle();
    }

    void twoSubNumbers() {
        // Two entries with seqNos "1" and "2"; the cancel test removes the first by passing "1".
        app.getSubNumbers().add(new CacheEntry("1", "17000000001", "1"));
        app.getSubNumbers().add(new CacheEntry("2", "17000000002", "1"));
    }

    @Test
    public void nextNumberWrapsAndFallsBackWithoutNumbers() {
        app.setMainNumber(MAIN);
        twoSubNumbers();
        NotificationHelper.getInstance().refreshNotification(app);
        // Each refresh moves to the next sub number and wraps after the last: 小号1, 小号2, then 小号1
        // again.
        assertEquals("小号1", shown(R.id.txt_sub_number));
        next();
        assertEquals("小号2", shown(R.id.txt_sub_number));
        next();
        assertEquals("小号1", shown(R.id.txt_sub_number));
        // The process restarted: no numbers loaded.
        app.setMainNumber(null);
        app.getSubNumbers().clear();
        // With no main number and no sub numbers, refreshing shows the login prompt instead of a
        // number.
        next();
        assertEquals("请登录", shown(R.id.txt_message));
    }

    @Test
    public void perNumberNotificationsCancelBySeqNo() {
        twoSubNumbers();
        SubNumberNotificationHelper.getInstance().showNotifications(app);
        SubNumberNotificationHelper.getInstance().cancelNotification(app, "1"); // CancelReasonFragment passes the seqNo
        List<Notification> left = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Cancelling seqNo "1" leaves only the notification for 17000000002.
        assertEquals(1, left.size());
        assertEquals("小号17000000002", left.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void idlePhoneSyncsCallRecordsOnReturn() throws Exception {
        // Logs in with one sub number that has one call record waiting at the backend.
        logIn("17000000008");
        AppBackend.addCallRecord("17000000008", "1", "13900000001", "2024-01-01 10:00:00");
        // Pausing the activity stands for leaving the app to make a call.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause"); // a call is made
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The phone returns to idle: the call state is set, then broadcast as a phone-state
        // change.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
        // Resuming with the reason "back" stands for returning to the app after the call.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        waitFor(() -> {
            // Try-with-resources closes each poll's cursor; the wait ends once the provider holds
            // exactly the one record.
            try (Cursor c = app.getContentResolver().query(CallRecordProvider.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 1;
            }
        });
    }
}
