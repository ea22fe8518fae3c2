/*
 * Exercises UnicomAccount end to end against the account and stub servers: login config loaded at
 * setup, each login path on UnicomLoginActivity (SMS with slider and countdown, password, guest,
 * one-key with a cellular number lookup), token refresh and logout, user and points calls, and
 * AccountPrefs. Callback codes land either in the shared result field or in a per-call array
 * filled through code(), which polls until a non-zero code arrives. The page helpers build on each
 * other: openLoginPage sets up the caller if needed, sendCode and accountMode tick the agreement
 * first, and loggedIn checks finish, code 200 and a live token.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.server.AccountServer;
import stubs.server.StubServer;

/** Init, the login page, token and user calls, and the rules they rest on. */
public class UnicomAccountTest extends Jobs {
    /**
     * The SDK singleton, so state left by one call is seen by the next within a test.
     */
    private final UnicomAccount account = UnicomAccount.getInstance();
    /**
     * Written by the login-page callback; stays 0 until the page reports.
     */
    private final int[] result = {0};
    /**
     * Set by setUp or lazily by openLoginPage.
     */
    private Activity caller;

    /** Runs an SDK call and returns the code its callback got. */
    private static int code(Consumer<int[]> call) throws Exception {
        // Zero marks "no answer yet", so this helper only suits calls that report a non-zero code.
        int[] code = {0};
        call.accept(code);
        await(() -> code[0] != 0);
        return code[0];
    }

    /** The SDK set up with the login config {@code loaded} shows, as a test may change it. */
    private void setUp(BooleanSupplier loaded) throws Exception {
        caller = caller();
        // Waiting here lets a test change the server config first and be sure the SDK has loaded
        // that version.
        await(loaded);
    }

    /** The caller opens the login page through the SDK. */
    private UnicomLoginActivity openLoginPage() throws Exception {
        // Reuses the caller made by setUp, so the config it waited for stays in effect.
        if (caller == null) {
            caller = caller();
        }
        account.launchUnicomLoginPage(caller, (code, s) -> result[0] = code);
        return opened(UnicomLoginActivity.class);
    }

    /** The page finishes with 200, the caller gets it and a live token is stored. */
    private void loggedIn(UnicomLoginActivity page) throws Exception {
        await(page::isFinishing);
        returnResult(caller, page);
        assertEquals(200, result[0]);
        assertTrue(AccountServer.isTokenActive(account.getAccessToken()));
    }

    /** Clicks a view as a user can: only when it is shown and enabled. */
    private static void click(Activity page, int id) {
        shadowOf((View) page.findViewById(id)).checkedPerformClick();
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private UnicomLoginActivity sendCode() throws Exception {
        UnicomLoginActivity page = openLoginPage();
        // The agreement is ticked before anything else, as the page prompts otherwise.
        click(page, R.id.ll_checkbox);
        type(page, R.id.et_username, MOBILE);
        click(page, R.id.tv_send_codec);
        return page;
    }

    private UnicomLoginActivity accountMode() throws Exception {
        UnicomLoginActivity page = openLoginPage();
        // Switches the page to account mode, where et_code takes a password, as passwordLogin uses
        // it.
        click(page, R.id.container_switch_login);
        click(page, R.id.ll_checkbox);
        return page;
    }

    private UnicomLoginActivity passwordLogin(String name) throws Exception {
        UnicomLoginActivity page = accountMode();
        type(page, R.id.et_username, name);
        type(page, R.id.et_code, "secret88");
        click(page, R.id.tv_login);
        return page;
    }

    private void loginBySms() throws Exception {
        caller();
        // Logs in without the page: request an SMS code, then log in with the code the server
        // issued.
        code(c -> account.getSMSCodeForLogin(MOBILE, "1", "", (k, m) -> c[0] = k));
        code(c -> account.smsCodeLogin(MOBILE, AccountServer.smsCode(MOBILE), (k, m, w) -> c[0] = k));
    }

    // ---- init and login config ----

    @Test
    public void initLoadsLoginConfig() throws Exception {
        caller();
        RemoteConfig config = account.getLoginConfig();
        // Clause names and URLs are parallel lists taken from the server config; index 1 is the
        // privacy policy in both.
        assertEquals("[用户服务协议, 隐私政策]", config.clauseNameList.toString());
        assertEquals("https://terms.example/privacy.html?from=account", config.clauseUrlList.get(1));
        // loginWay is a bit mask; the SMS bit must be set.
        assertTrue((config.loginWay & RemoteConfig.LOGIN_SMS) != 0);
        assertEquals(0xFFE60012, account.getThemeConfig().getColor());
    }

    @Test
    public void loginConfigWithoutColorLoads() throws Exception {
        // Without newColor the config must still load, clauses included.
        AccountServer.loginInfo().remove("newColor");
        caller();
        assertEquals(2, account.getLoginConfig().clauseNameList.size());
    }

    // ---- login page ----

    @Test
    public void smsCodeLoginWithSliderAndCountdown() throws Exception {
        // With the slider required, asking for a code first opens a puzzle dialog.
        AccountServer.setSliderRequired(true);
        UnicomLoginActivity page = sendCode();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ViewGroup puzzle = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The SeekBar is the second child of the first view in the dialog's content.
        SeekBar slider = (SeekBar) ((ViewGroup) puzzle.getChildAt(0)).getChildAt(1);
        // The thumb is moved to the slider's secondary progress and stop-tracking is fired, which
        // the test treats as a solved slide.
        slider.setProgress(slider.getSecondaryProgress());
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        TextView send = page.findViewById(R.id.tv_send_codec);
        // The countdown starts at 59 seconds and the send button stays disabled while it runs.
        await(() -> send.getText().toString().equals("59s后重新获取"));
        assertFalse(send.isEnabled());
        // Typing the issued code is enough to start the login.
        type(page, R.id.et_code, AccountServer.smsCode(MOBILE));
        loggedIn(page);
        assertEquals(MOBILE, account.getUserInfo().getMobile());
    }

    @Test
    public void wrongSmsCodeKeepsThePageOpen() throws Exception {
        UnicomLoginActivity page = sendCode();
        await(() -> AccountServer.smsCode(MOBILE) != null);
        String right = AccountServer.smsCode(MOBILE);
        // Swaps the first digit for another so the code is sure to be wrong, e.g. 123456 becomes
        // 223456 and 654321 becomes 154321.
        type(page, R.id.et_code, (right.charAt(0) == '1' ? "2" : "1") + right.substring(1));
        // The login button comes back enabled once the failed attempt has been answered.
        await(() -> page.findViewById(R.id.tv_login).isEnabled());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertNull(account.getAccessToken());
    }

    @Test
    public void passwordLogin() throws Exception {
        String uid = AccountServer.addUser(MOBILE, null, null, "secret88");
        loggedIn(passwordLogin(MOBILE));
        assertEquals(uid, account.getUserInfo().getUid());
    }

    @Test
    public void passwordLoginWithoutMobileOpensBindPhone() throws Exception {
        // An account with a username and password but no mobile number.
        String uid = AccountServer.addUser(null, null, "zhangsan88", "secret88");
        UnicomLoginActivity page = passwordLogin("zhangsan88");
        // The binding page gets the account's uid from the password login.
        assertEquals(uid, opened(BindPhoneActivity.class).getIntent().getStringExtra("uid"));
        // Runs pending main-thread work so a late finish of the login page would show before the
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }

    @Test
    public void guestLoginWhenConfigured() throws Exception {
        AccountServer.loginInfo().put("loginWay1", "2,3,4,8");
        // The guest button is used only after the loaded config's secondLoginWay has bit 0x100
        // set.
        setUp(() -> (account.getLoginConfig().secondLoginWay & 0x100) != 0);
        UnicomLoginActivity page = accountMode();
        click(page, R.id.guest_login);
        loggedIn(page);
        assertTrue(account.isGuest());
    }

    @Test
    public void oneKeyBlockWithLookedUpNumber() throws Exception {
        ConnectivityManager.NetworkCallback lookup = lookupStarted();
        // the cellular network comes up
        lookup.onAvailable(ShadowNetwork.newInstance(1));
        UnicomLoginActivity page = opened(UnicomLoginActivity.class);
        assertEquals(MOBILE, ((TextView) page.findViewById(R.id.tv_phone)).getText().toString());
        // Once the number is known, the lookup's network callback must be unregistered.
        assertFalse(shadowOf(connectivity()).getNetworkCallbacks().contains(lookup));
        click(page, R.id.ll_checkbox);
        click(page, R.id.tv_one_key_login);
        loggedIn(page);
        assertEquals(MOBILE, account.getUserInfo().getMobile());
    }

    @Test
    public void lookupThatCannotReachTheServerReleasesCellular() throws Exception {
        ConnectivityManager.NetworkCallback lookup = lookupStarted();
        // The server is down while the lookup runs; it is restarted in finally so later tests are
        // not affected even if this part fails.
        StubServer.stop();
        try {
            lookup.onAvailable(ShadowNetwork.newInstance(1));
            opened(UnicomLoginActivity.class);
        } finally {
            StubServer.start();
        }
        // A failed lookup must still release cellular: no callback left and no process binding.
        assertFalse(shadowOf(connectivity()).getNetworkCallbacks().contains(lookup));
        assertNull(connectivity().getBoundNetworkForProcess());
    }

    /** A carrier SIM opens the one-key login through the SDK, which asks for the cellular network. */
    private ConnectivityManager.NetworkCallback lookupStarted() throws Exception {
        AccountServer.loginInfo().put("defaultOnekeyLogin", 1);
        setUp(() -> account.getLoginConfig().defaultOnekeyLogin == 1);
        // The SIM operator is set before launching so the SDK takes the one-key path and asks for
        // cellular.
        shadowOf((TelephonyManager) caller.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        account.launchUnicomLoginPage(caller, (code, s) -> result[0] = code);
        // The first registered callback is the one the SDK registered for the lookup.
        return shadowOf(connectivity()).getNetworkCallbacks().iterator().next();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void mobileDataOffOpensTheLoginPageWithoutLookup() throws Exception {
        AccountServer.loginInfo().put("defaultOnekeyLogin", 1);
        setUp(() -> account.getLoginConfig().defaultOnekeyLogin == 1);
        TelephonyManager phone = (TelephonyManager) caller.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimOperator("46001");
        // The default data subscription maps to this same manager, so the data-enabled check reads
        // the false set next.
        shadowOf(phone).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), phone);
        shadowOf(phone).setDataEnabled(false);
        openLoginPage();
        // With mobile data off the page opens without asking for any network.
        assertTrue(shadowOf(connectivity()).getNetworkCallbacks().isEmpty());
    }

    // ---- token and user calls ----

    @Test
    public void refreshTokenRenewsAndLogoutClears() throws Exception {
        loginBySms();
        String first = account.getAccessToken();
        String uid = account.getUserInfo().getUid();
        assertEquals(200, code(c -> account.refreshToken((k, m) -> c[0] = k)));
        String renewed = account.getAccessToken();
        // Refresh must issue a new token while the uid stays the same.
        assertNotEquals(first, renewed);
        assertTrue(AccountServer.isTokenActive(renewed));
        assertEquals(uid, account.getUserInfo().getUid());
        assertEquals(200, code(c -> account.logout((k, m) -> c[0] = k)));
        assertNull(account.getAccessToken());
        // After logout the uid reads as an empty string, not null.
        assertEquals("", account.getUserInfo().getUid());
        assertFalse(AccountServer.isTokenActive(renewed));
    }

    @Test
    public void headIconAndGetNumberResult() throws Exception {
        loginBySms();
        // Four bytes starting a PNG signature, Base64-encoded without line breaks as the upload
        // takes them.
        String png = Base64.encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP);
        assertEquals(200, code(c -> account.modifyHeadIcon(png, (k, m) -> c[0] = k)));
        // The server stores the upload and returns a head icon URL ending in .png.
        assertTrue(account.getUserInfo().getHeadIco().endsWith(".png"));
        // getKey takes no callback, so the test polls the server for the number result it posts.
        account.getKey("app-1", "0");
        await(() -> !AccountServer.numberResults().isEmpty());
        assertEquals("wxh-client", AccountServer.numberResults().get(0).optString("clientId"));
    }

    @Test
    public void pointsExperienceAndPagedRecords() throws Exception {
        loginBySms();
        // 35 is the experience; 100, -30 and 50 are point records, summing to 120.
        AccountServer.seedPoints(MOBILE, 35, 100, -30, 50);
        String[] text = new String[1];
        int[] exp = new int[1];
        assertEquals(200, code(c -> account.getUserIntegral((k, r) -> { text[0] = r; c[0] = k; })));
        assertEquals("120", text[0]);
        assertEquals(200, code(c -> account.getUserExperience((k, m, e) -> { exp[0] = e; c[0] = k; })));
        assertEquals(35, exp[0]);
        // Page 2 with size 2 of three records holds one record, and it is the 100 one, so records
        // come newest first.
        assertEquals(200, code(c -> account.getUserIntegralList(2, 2, (k, r) -> { text[0] = r; c[0] = k; })));
        JSONObject page = new JSONObject(text[0]).getJSONObject("data");
        assertEquals(3, page.getInt("total"));
        assertEquals(1, page.getJSONArray("list").length());
        assertEquals(100, page.getJSONArray("list").getJSONObject(0).getInt("integral"));
    }

    // ---- rules ----

    @Test
    public void expiredTokenIsRefreshedForUserInfo() throws Exception {
        // Access tokens live 1 s here, so the sleep below makes the stored one expire.
        AccountServer.setTokenLifetimes(1, 3600);
        loginBySms();
        Thread.sleep(1100);
        // An expired token reads back as null rather than the stale value.
        assertNull(account.getAccessToken());
        // Normal lifetime again, so the refreshed token stays live for the check.
        AccountServer.setTokenLifetimes(7200, 3600);
        // refreshUserInfo must renew the expired token before fetching the user.
        assertEquals(200, code(c -> account.refreshUserInfo((k, m) -> c[0] = k)));
        assertTrue(AccountServer.isTokenActive(account.getAccessToken()));
    }

    @Test
    public void accountPrefsReadBack() {
        Context app = RuntimeEnvironment.getApplication();
        AccountPrefs.putString(app, "nickName", "小明");
        AccountPrefs.putLong(app, "expires_time", 7200000L);
        assertEquals("小明", AccountPrefs.getString(app, "nickName"));
        assertEquals(7200000L, AccountPrefs.getLong(app, "expires_time", 0));
        // The plain key is not in the prefs file, so values are stored under a different key.
        assertFalse(app.getSharedPreferences(AccountPrefs.PREFS_NAME, 0).contains("nickName"));
        AccountPrefs.remove(app, "nickName");
        // A removed key reads back as an empty string.
        assertEquals("", AccountPrefs.getString(app, "nickName"));
    }
}
