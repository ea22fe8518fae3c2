package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import stubs.server.AccountServer;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** J12: the account menu from Home's settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {
    @BeforeClass
    public static void up() { StubServer.start(); }

    @AfterClass
    public static void down() { StubServer.stop(); }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static <T> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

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

    static void back(FragmentActivity a) {
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuPagesAndLogout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UnicomAccount.getInstance().guestLogin((code, msg) -> { });
        await(() -> UnicomAccount.getInstance().getAccessToken() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo()));
        context.getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
        final FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        // The SDK's token after the launch refresh, known to the app backend as this main number.
        String token = UnicomAccount.getInstance().getAccessToken();
        AppBackend.addUser(token, "13000000012", "uid-12");
        LoginTask login = new LoginTask(a, token, true);
        login.setCallback((HomeFragment) a.getSupportFragmentManager().findFragmentByTag("mainFragment")
                .getChildFragmentManager().findFragmentByTag("meFragment"));
        login.execute();
        final TextView status = a.findViewById(R.id.status_text);
        await(() -> "暂无小号".contentEquals(status.getText()));

        a.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("13000000012", ((TextView) a.findViewById(R.id.nickname)).getText().toString());
        pick(a, "常见问题");
        assertTrue(((ListView) a.findViewById(R.id.faq_list)).getAdapter().getCount() > 0);
        back(a);
        pick(a, "服务协议");
        assertEquals("https://terms.example/agreement.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        back(a);

        AppBackend.setVersion("2", "9.0.0", "1.0.0");
        pick(a, "关于应用");
        a.findViewById(R.id.btn_check_update).performClick();
        await(() -> find(a, ConfirmDialogFragment.class) != null);
        find(a, ConfirmDialogFragment.class).getDialog().findViewById(R.id.btn_process).performClick();
        assertEquals(1, shadowOf(context.getSystemService(DownloadManager.class)).getRequestCount());
        back(a);

        pick(a, "切换SIM卡");
        ((ListView) find(a, ItemPickerDialog.class).getDialog().findViewById(R.id.listView)).performItemClick(null, 1, 1);
        assertEquals(1, context.getSharedPreferences("wxh", 0).getInt("select_sim_slotid", -1));

        pick(a, "意见反馈");
        await(() -> { android.content.Intent next = shadowOf(a).getNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(FeedBackActivity.class.getName()); });

        a.findViewById(R.id.logoutButton).performClick();
        await(() -> UnicomAccount.getInstance().getAccessToken() == null);
        assertFalse(AccountServer.isTokenActive(token));
        assertEquals("请先登录", status.getText().toString());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("mainFragment").isVisible());
    }
}
