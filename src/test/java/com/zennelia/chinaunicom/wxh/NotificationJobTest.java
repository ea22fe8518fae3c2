package com.zennelia.chinaunicom.wxh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zennelia.chinaunicom.wxh.provider.CallRecordProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.model.CacheEntry;
import cn.wo.account.TokenInfo;
import app.task.LoginTask;
import app.ui.HomeFragment;
import app.ui.NotificationHelper;
import app.ui.SmsJobTest;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** J17: the ongoing notification's next-number button, and the phone going idle syncing call records. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    @BeforeClass public static void up() { StubServer.start(); }
    @AfterClass public static void down() { StubServer.stop(); }

    static View shown(WxhApplication app) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1001).contentView.apply(app, new FrameLayout(app));
    }

    static String sub(WxhApplication app) {
        return ((TextView) shown(app).findViewById(R.id.txt_sub_number)).getText().toString();
    }

    static void next(WxhApplication app) {
        shown(app).findViewById(R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nextNumberWrapsAndFallsBackWithoutNumbers() {
        WxhApplication app = (WxhApplication) RuntimeEnvironment.getApplication();
        app.setMainNumber("13000000008");
        app.getSubNumbers().add(new CacheEntry("1", "17000000001", "1"));
        app.getSubNumbers().add(new CacheEntry("2", "17000000002", "1"));
        NotificationHelper.getInstance().refreshNotification(app);
        assertEquals("小号1", sub(app));
        next(app);
        assertEquals("小号2", sub(app));
        next(app);
        assertEquals("小号1", sub(app));
        // The process restarted: no numbers loaded.
        app.setMainNumber(null);
        app.getSubNumbers().clear();
        next(app);
        assertEquals("请登录", ((TextView) shown(app).findViewById(R.id.txt_message)).getText().toString());
    }

    @Test
    public void idlePhoneSyncsCallRecordsOnReturn() throws Exception {
        final WxhApplication app = (WxhApplication) RuntimeEnvironment.getApplication();
        AppBackend.reset();
        AppBackend.addUser("tok-8", "13000000008", "uid-8");
        AppBackend.addSubNumber("13000000008", "17000000008");
        AppBackend.addCallRecord("17000000008", "1", "13900000001", "2024-01-01 10:00:00");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity a = controller.get();
        SmsJobTest.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        Fragment main = a.getSupportFragmentManager().findFragmentByTag("mainFragment");
        TokenInfo token = new TokenInfo(); // logged in through the account SDK
        token.setAccessToken("tok-8");
        token.setExpiresIn(7200);
        token.save(app);
        LoginTask login = new LoginTask(a, "tok-8", true);
        login.setCallback((HomeFragment) main.getChildFragmentManager().findFragmentByTag("meFragment"));
        login.execute();
        final ListView minors = a.findViewById(R.id.minor_list);
        SmsJobTest.waitFor(() -> minors.getAdapter() != null && minors.getAdapter().getCount() == 1);

        controller.pause(); // a call is made
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        SmsJobTest.waitFor(() -> {
            try (Cursor c = app.getContentResolver().query(CallRecordProvider.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 1;
            }
        });
    }
}
