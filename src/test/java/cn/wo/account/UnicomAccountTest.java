package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.server.AccountServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnicomAccountTest {
    private static final String PHONE = "18612345678";
    private final UnicomAccount account = UnicomAccount.getInstance();
    private final int[] result = {0};
    private Activity caller;
    private Intent request;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Before
    public void initSdk() throws Exception {
        AccountServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        account.init(app, "client", "secret", "", "", "", "", "https://account.bol.wo.cn", 11);
        await(() -> account.getLoginConfig().syncNetConfig);
    }

    /** The caller opens the login page through the SDK; the page as the system would start it. */
    private UnicomLoginActivity openLoginPage() {
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        account.launchUnicomLoginPage(caller, (code, s) -> result[0] = code);
        request = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UnicomLoginActivity.class, request).setup().get();
    }

    /** Hands the finished page's result back to the caller, as the system does. */
    private void returnResult(UnicomLoginActivity page) {
        shadowOf(caller).receiveResult(request, shadowOf(page).getResultCode(), null);
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void initLoadsLoginConfig() {
        RemoteConfig config = account.getLoginConfig();
        assertEquals(2, config.clauseNameList.size());
        assertEquals("https://terms.example/privacy.html?from=account", config.clauseUrlList.get(1));
        assertTrue((config.loginWay & 2) != 0);
        assertEquals(0xFFE60012, account.getThemeConfig().getColor());
    }

    @Test
    public void smsCodeLoginWithSlider() throws Exception {
        AccountServer.setSliderRequired(true);
        UnicomLoginActivity page = openLoginPage();
        page.findViewById(R.id.ll_checkbox).performClick();
        type(page, R.id.et_username, PHONE);
        page.findViewById(R.id.tv_send_codec).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        SeekBar slider = findSeekBar(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        slider.setProgress(slider.getSecondaryProgress());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        await(() -> AccountServer.smsCode(PHONE) != null);
        TextView send = page.findViewById(R.id.tv_send_codec);
        await(() -> send.getText().toString().equals("59s后重新获取"));
        assertFalse(send.isEnabled());
        type(page, R.id.et_code, AccountServer.smsCode(PHONE));
        await(page::isFinishing);
        returnResult(page);
        assertEquals(200, result[0]);
        assertTrue(AccountServer.isTokenActive(account.getAccessToken()));
        assertEquals(PHONE, account.getUserInfo().getMobile());
    }

    private static SeekBar findSeekBar(android.view.View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar found = findSeekBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void passwordLogin() throws Exception {
        String uid = AccountServer.addUser(PHONE, null, null, "secret88");
        UnicomLoginActivity page = openLoginPage();
        page.findViewById(R.id.container_switch_login).performClick();
        page.findViewById(R.id.ll_checkbox).performClick();
        type(page, R.id.et_username, PHONE);
        type(page, R.id.et_code, "secret88");
        page.findViewById(R.id.tv_login).performClick();
        await(page::isFinishing);
        returnResult(page);
        assertEquals(200, result[0]);
        assertTrue(AccountServer.isTokenActive(account.getAccessToken()));
        assertEquals(uid, account.getUserInfo().getUid());
    }
}
