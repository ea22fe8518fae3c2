/*
 * Drives the SDK's one-key login pages against the account server stub: the carrier's group login
 * page, which shows a masked number and lets submit and third-party buttons through only once the
 * agreement box is ticked, and the one-key page, which waits for a cellular network, looks up the
 * number and logs in. Each test launches a page from the caller, takes the opened activity, clicks
 * its views and waits for the callback, for the page to finish, or for the cellular network to be
 * released. Config switches such as defaultOnekeyLogin are put into AccountServer.loginInfo before
 * caller() sets the SDK up.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.unicom.xiaowo.account.shield.ui.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;

import stubs.server.AccountServer;

/** Group login through the carrier's authorization page. */
public class OneKeyLoginTest extends Jobs {
    @Test
    public void groupLoginThroughTheCarrierPage() throws Exception {
        // With defaultOnekeyLogin at 1, launchGroupLoginPage is expected to open the carrier's
        // LoginActivity rather than the SDK's own page.
        AccountServer.loginInfo().put("defaultOnekeyLogin", 1);
        Activity caller = caller();
        // Two slots because the callback hands over a code and a message; the test waits on slot 0
        // turning non-null.
        Object[] result = new Object[2];
        UnicomAccount.getInstance().launchGroupLoginPage(caller, (code, msg) -> {
            result[0] = code;
            result[1] = msg;
        });
        LoginActivity page = opened(LoginActivity.class);
        // The number is masked: first three and last four digits kept, the middle four shown as
        // stars.
        assertEquals("186****1111", ((TextView) page.findViewById(R.id.unicom_one_login_number_tv)).getText().toString());
        // Unchecked, the prompt names each of the two clauses once.
        page.findViewById(R.id.unicom_one_login_submit_layout).performClick();
        assertEquals("请先阅读并同意《联通统一认证服务条款》、《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
        // Ticking the box lets the same submit click go through instead of raising the prompt
        // again.
        page.findViewById(R.id.unicom_one_login_check).performClick();
        page.findViewById(R.id.unicom_one_login_submit_layout).performClick();
        // The login answer arrives asynchronously, so the test polls for the callback rather than
        // asserting right after the click.
        await(() -> result[0] != null);
        assertEquals(200, result[0]);
        // The message is a JSON string whose data.userInfo object describes the logged-in user.
        JSONObject user = new JSONObject((String) result[1]).getJSONObject("data").getJSONObject("userInfo");
        assertEquals(MOBILE, user.getString("mobile"));
        assertTrue(page.isFinishing());
    }

    /** Also: a parameter without a value (operatorType after the number lookup) no longer drops the others. */
    @Test
    public void oneKeyPageLooksUpTheNumberAndLogsIn() throws Exception {
        Activity caller = caller();
        Object[] result = new Object[1];
        // Only the code is kept here; the message is ignored.
        UnicomAccount.getInstance().launchOnKeyLoginPage(caller, (code, msg) -> result[0] = code);
        OneKeyLoginActivity page = opened(OneKeyLoginActivity.class);
        // The cellular network comes up.
        ConnectivityManager network = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The page has registered network callbacks to ask for cellular; calling onAvailable on
        // each of them with network id 1 plays that network coming up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        TextView phone = page.findViewById(R.id.tv_phone);
        // Unlike the group page, this one shows the full number once the lookup has filled it in.
        await(() -> MOBILE.equals(phone.getText().toString()));
        page.findViewById(R.id.tv_login).performClick();
        await(page::isFinishing);
        // The callback is checked only after the finished page's result has been handed back to
        // the caller.
        returnResult(caller, page);
        assertEquals(200, result[0]);
        // The stored access token must be one the server still treats as live.
        assertTrue(AccountServer.isTokenActive(UnicomAccount.getInstance().getAccessToken()));
    }

    @Test
    public void leavingTheOneKeyPageWithWifiAndDataOnReleasesCellular() throws Exception {
        Activity caller = caller();
        // Mobile data enabled and wifi connected with a LAN address, the case named by the test.
        shadowOf((TelephonyManager) caller.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        WifiManager wifi = (WifiManager) caller.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setInetAddress(InetAddress.getByName("192.168.1.20"));
        shadowOf(wifi).setConnectionInfo(connected);
        // Built directly rather than launched through the SDK, so the controller can drive pause,
        // stop and destroy itself.
        ActivityController<OneKeyLoginActivity> page = Robolectric.buildActivity(OneKeyLoginActivity.class).setup();
        ConnectivityManager network = (ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network cellular = ShadowNetwork.newInstance(1);
        // Iterates over a copy, since a callback may unregister itself inside onAvailable and
        // change the live collection mid-loop.
        new ArrayList<>(shadowOf(network).getNetworkCallbacks()).forEach(callback -> callback.onAvailable(cellular));
        TextView phone = page.get().findViewById(R.id.tv_phone);
        await(() -> MOBILE.equals(phone.getText().toString()));
        // Delivered again once the number is shown; after that the whole process is expected to be
        // bound to the cellular network.
        new ArrayList<>(shadowOf(network).getNetworkCallbacks()).forEach(callback -> callback.onAvailable(cellular));
        assertEquals(cellular, network.getBoundNetworkForProcess());
        // Back, then the full teardown; afterwards no network callback may stay registered and the
        // process binding must be cleared.
        page.get().findViewById(R.id.iv_back).performClick();
        page.pause().stop().destroy();
        assertTrue(shadowOf(network).getNetworkCallbacks().isEmpty());
        assertNull(network.getBoundNetworkForProcess());
    }

    /** A carrier page left checked through "switch account" opens unchecked again, and QQ asks for the agreement. */
    @Test
    public void reopenedCarrierPageAsksForTheAgreement() throws Exception {
        AccountServer.loginInfo().put("defaultOnekeyLogin", 1);
        Activity caller = caller();
        UnicomAccount.getInstance().launchGroupLoginPage(caller, (code, msg) -> { });
        LoginActivity page = opened(LoginActivity.class);
        page.findViewById(R.id.unicom_one_login_check).performClick();
        // Leaves the carrier page for UnicomLoginActivity while the agreement box is still ticked.
        page.findViewById(R.id.switch_login).performClick();
        opened(UnicomLoginActivity.class);
        UnicomAccount.getInstance().launchGroupLoginPage(caller, (code, msg) -> { });
        page = opened(LoginActivity.class);
        // Cleared so the assertion can only see a toast raised by the QQ click.
        ShadowToast.reset();
        // QQ login is refused with the agreement prompt, showing the reopened page did not keep
        // the earlier tick.
        page.findViewById(R.id.qq).performClick();
        assertEquals("请先阅读并同意《联通统一认证服务条款》、《用户服务协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
    }
}
