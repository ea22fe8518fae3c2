/*
 * Exercises the account menu reached from Home's settings button and the screens' reactions to
 * network changes. The first test logs in with the account SDK's guest token, registers that token
 * at the app backend as a main number, and walks each menu page. These are the cancel page, FAQ,
 * agreement, update checks (including one answered after its page closed), SIM switching, feedback
 * and logout. The second test opens the ID-card screen and fires the app's NetworkChangeCallback
 * from another thread, then checks the tip text and toast. It also checks that destroying an
 * activity removes its callback. await, find and pick are shared helpers; await advances the main
 * looper while it polls.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.task.LoginTask;
import cn.wo.account.UnicomAccount;
import cn.wo.account.feedback.FeedBackActivity;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import stubs.server.AccountServer;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** The account menu from Home's settings; network changes reach the screens' tips and toasts. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndNetworkTest {
    @BeforeClass
    public static void up() { StubServer.start(); }

    @AfterClass
    public static void down() { StubServer.stop(); }

    /**
     * Polls every 50 ms for up to 15 seconds, advancing the main looper by 100 ms each round so
     * posted and delayed main-thread work runs while the test waits.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Looks only at top-level fragments and returns the first of the given type, or null when
     * there is none.
     */
    static <T> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Builds each menu row from the adapter and matches it by label prefix. It clicks the first
     * match and idles the main looper so the page it opens is shown; if no row matches, the test
     * fails.
     */
    static void pick(FragmentActivity a, String label) {
        ListView menu = a.findViewById(R.id.listview);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (((TextView) row.findViewById(R.id.itemname)).getText().toString().startsWith(label)) {
                menu.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no item " + label);
    }

    @Test
    public void menuPagesAndLogout() throws Exception {
        AppBackend.reset();
        Context context = RuntimeEnvironment.getApplication();
        // The guest login completes asynchronously, so the token is awaited before anything uses
        // it.
        UnicomAccount.getInstance().guestLogin((code, msg) -> { });
        await(() -> UnicomAccount.getInstance().getAccessToken() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Two active SIMs, in slots 0 and 1, give the SIM-switch picker later in the test two
        // rows.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()));
        context.getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
        final FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        // The SDK's token after the launch refresh, known to the app backend as this main number.
        String token = UnicomAccount.getInstance().getAccessToken();
        // Unless the backend knows this token, the login task would not resolve it to main number
        // 13000000012.
        AppBackend.addUser(token, "13000000012", "uid-12");
        LoginTask login = new LoginTask(a, token, true);
        login.setCallback((HomeFragment) a.getSupportFragmentManager().findFragmentByTag("mainFragment")
                .getChildFragmentManager().findFragmentByTag("meFragment"));
        login.execute();
        final TextView status = a.findViewById(R.id.status_text);
        // "暂无小号" on Home shows the login has finished for a user with no sub numbers.
        await(() -> "暂无小号".contentEquals(status.getText()));

        a.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu header shows the main number as the nickname.
        assertEquals("13000000012", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        pick(a, "取消小号");
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("removeMinorFragment").isVisible());
        // The cancel page shows an empty-hint dialog here, because this user has no sub numbers;
        // it is dismissed before going back.
        find(a, app.dialog.EmptyHintDialog.class).getDialog().findViewById(R.id.btn_confirm_cancel).performClick();
        a.onBackPressed();
        pick(a, "常见问题");
        assertTrue(((ListView) a.findViewById(R.id.faq_list)).getCount() > 0);
        a.onBackPressed();
        pick(a, "服务协议");
        assertEquals("https://terms.example/agreement.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        a.onBackPressed();

        // The backend now offers version 9.0.0 under notify code "2". The about page's check shows
        // an update dialog, and confirming it queues exactly one DownloadManager request.
        AppBackend.setVersion("2", "9.0.0", "1.0.0");
        pick(a, "关于应用");
        a.findViewById(R.id.btn_check_update).performClick();
        await(() -> find(a, ConfirmDialogFragment.class) != null);
        find(a, ConfirmDialogFragment.class).getDialog().findViewById(R.id.btn_process).performClick();
        assertEquals(1, shadowOf(context.getSystemService(DownloadManager.class)).getRequestCount());
        // Versions of two parts compare as if their third were 0.
        shadowOf(Looper.getMainLooper()).idle();
        // "9.1" against the app's own version must still count as newer, so a dialog appears; this
        // time it is cancelled.
        AppBackend.setVersion("3", "9.1", "1.0");
        a.findViewById(R.id.btn_check_update).performClick();
        await(() -> find(a, ConfirmDialogFragment.class) != null);
        find(a, ConfirmDialogFragment.class).getDialog().findViewById(R.id.btn_confirm_cancel).performClick();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The check answering after the user left the page: it waits its turn until back has closed it.
        AppBackend.setVersion("4", "9.1", "1.0");
        pick(a, "关于应用");
        // A task blocked on the latch occupies AsyncTask's serial executor, so the check started
        // by the next tap cannot run until back has closed the page and the latch is released.
        CountDownLatch left = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        a.findViewById(R.id.btn_check_update).performClick();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        left.countDown();
        // The late answer is still handled after its page is gone: the application ends up holding
        // notify code "4".
        await(() -> "4".equals(((WxhApplication) a.getApplication()).getNotifyCode()));

        pick(a, "切换SIM卡");
        ((ListView) find(a, ItemPickerDialog.class).getDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertEquals(1, context.getSharedPreferences("wxh", 0).getInt("select_sim_slotid", -1));

        pick(a, "意见反馈");
        // filterEquals compares the started intent's action, data, type, class and categories with
        // an intent for FeedBackActivity.
        await(() -> { Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && new Intent(a, FeedBackActivity.class).filterEquals(next); });

        a.findViewById(R.id.logoutButton).performClick();
        // Logout clears the SDK token, ends it at the account server and returns Home to its
        // logged-out text.
        await(() -> UnicomAccount.getInstance().getAccessToken() == null);
        assertFalse(AccountServer.isTokenActive(token));
        assertEquals("请先登录", status.getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("mainFragment").isVisible());
    }

    /**
     * Runs a callback on its own thread, as ConnectivityManager would. Anything it throws is
     * caught by the thread's handler and rethrown on the test thread, so failures there fail the
     * test. Idling the main looper afterwards lets any UI updates the callback posted run before
     * the assertions.
     */
    static void onCallbackThread(Runnable report) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(report);
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        if (failure[0] != null) throw failure[0];
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipsAndToastFollowTheNetwork() throws Throwable {
        AppBackend.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
        final FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        // The application flow's ID-card screen observes the network too.
        ((HomeFragment) a.getSupportFragmentManager().findFragmentByTag("mainFragment").getChildFragmentManager()
                .findFragmentByTag("meFragment")).onActionResult(3, 0, "");
        // Idling lets the ID-card screen open and show its first tip, which is kept in shown.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = a.findViewById(R.id.idcard_text_network_tip);
        String shown = tip.getText().toString();
        // Takes the first registered callback that is a NetworkChangeCallback, skipping any others
        // registered on the manager.
        ConnectivityManager.NetworkCallback network = shadowOf(a.getSystemService(ConnectivityManager.class))
                .getNetworkCallbacks().stream().filter(c -> c instanceof NetworkChangeCallback).findFirst().get();
        // Capabilities for a validated Wi-Fi network, to simulate switching networks.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        onCallbackThread(() -> network.onAvailable(null));
        // A network becoming available leaves the tip unchanged; losing it shows the interruption
        // tip, and the Wi-Fi capabilities show the switch tip along with a toast.
        assertEquals(shown, tip.getText().toString());
        onCallbackThread(() -> network.onLost(null));
        assertEquals("网络已中断，当前无法申请小号", tip.getText().toString());
        onCallbackThread(() -> network.onCapabilitiesChanged(null, wifi));
        assertEquals("网络已切换，当前网络为wifi网络", tip.getText().toString());
        assertEquals("温馨提示：您当前的网络环境正在切换为wifi网络", ShadowToast.getTextOfLatestToast());

        // A destroyed instance takes its network callback with it.
        int callbacks = shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size();
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // The second activity's callback is registered on setup and removed on destroy, so the
        // count ends where it started.
        assertEquals(callbacks, shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
    }
}
