package app.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import cn.wo.account.TokenInfo;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.R;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.task.LoginTask;
import app.util.ClickGuard;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** Drives MainActivity as a user on a phone-sized screen, logged in on Home, with the app backend stand-in. */
@Config(qualifiers = "w360dp-h780dp")
abstract class HomeDriver {
    static final String MAIN = "13000000001";
    MainActivity activity;

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    /** A user with the identity on file and the given sub numbers, logged in on Home. */
    void logIn(String... minors) throws Exception {
        AppBackend.reset();
        // A fresh process: no tap yet (Robolectric restarts the clock, not the app's static state).
        java.lang.reflect.Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        AppBackend.addUser("tok-1", MAIN, "uid-1");
        AppBackend.setIdentity(MAIN, "张三", "110101199001011234", "汉", "北京市东城区", "东城分局", "20200101", "长期");
        for (String minor : minors) {
            AppBackend.addSubNumber(MAIN, minor);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA);
        RuntimeEnvironment.getApplication().getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialog(WebPageDialog.class) != null);
        dialog(WebPageDialog.class).getDialog().findViewById(R.id.agree_btn).performClick();
        // What the login page leaves behind: the account token; then Home loads the sub numbers.
        TokenInfo.fromJson(new JSONObject().put("access_token", "tok-1").put("expires_in", 7200)
                .put("refresh_token", "rt-1")).save(activity);
        LoginTask login = new LoginTask(activity, "tok-1", true);
        login.setCallback((HomeFragment) tagged("mainFragment").getChildFragmentManager().findFragmentByTag("meFragment"));
        login.execute();
        waitFor(() -> text(R.id.status_text).equals(minors.length == 0 ? "暂无小号" : "已有" + minors.length + "个小号"));
    }

    /** The camera screen the app started answers (the Megvii stand-ins take the picture). */
    void camera() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> camera = (Class<? extends Activity>) Class.forName(request.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(camera, request).setup().get();
        shadow.receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    // ---- helpers ----

    Fragment tagged(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    boolean shown(String tag) {
        return tagged(tag) != null && tagged(tag).isResumed() && tagged(tag).isVisible();
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return (T) f;
            for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : Collections.<Fragment>emptyList()) {
                if (type.isInstance(c) && c.isAdded()) return (T) c;
            }
        }
        return null;
    }

    String dialogText(Class<? extends DialogFragment> type, int id) {
        return ((TextView) dialog(type).getDialog().findViewById(id)).getText().toString();
    }

    String text(int id) {
        View view = activity.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A user's pause before the next tap (ClickGuard drops a tap within a second of the last). */
    void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Waits until the task just started has answered (its loading dialog is gone). */
    void settle() throws Exception {
        idle();
        waitFor(() -> dialog(MessageDialogFragment.class) == null);
    }

    void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            Thread.sleep(50);
        }
    }
}
