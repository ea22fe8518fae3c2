/*
 * Launches the app's launcher activity under Robolectric against the local servers that StubServer
 * starts, and checks what start-up does: the version check and its update dialog, the agreement
 * dialog and guide, restoring a login and loading its numbers, the main tabs and notice, and the
 * home-screen login with banner and SIM slot choice. The servers run once for the class, and
 * AppBackend and AccountServer are reset before each test. Network answers arrive on other
 * threads, so most checks poll with await. await advances the main looper and also sleeps in real
 * time.
 */
package com.zennelia.chinaunicom.wxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ui.ConfirmDialogFragment;
import app.ui.ItemPickerDialog;
import app.ui.WebPageDialog;
import cn.wo.account.UnicomAccount;
import cn.wo.account.UnicomLoginActivity;
import stubs.server.AccountServer;
import stubs.server.AppBackend;
import stubs.server.LogServer;
import stubs.server.StubServer;

/** The app from its launcher against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The Robolectric application of the running test; launches and preference reads go through
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void up() {
        StubServer.start();
    }

    @AfterClass
    public static void down() {
        StubServer.stop();
    }

    @Before
    public void reset() {
        // Each test starts from default server state, so users, versions and banners set by an
        // earlier test cannot change its outcome.
        AppBackend.reset();
        AccountServer.reset();
    }

    /**
     * Polls until the condition holds, and fails after 15 seconds of wall-clock time. A condition
     * that is already true returns without idling.
     */
    static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round advances the main looper's clock by 100 ms, which runs delayed and posted
            // tasks. The 50 ms sleep then lets background HTTP threads make progress before the
            // next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private FragmentActivity launch() {
        // Uses the package's own launcher intent, so MainActivity gets the same intent it would
        // get from the home screen. setup() takes the activity through create, start, resume and
        // visible.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return (FragmentActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static Fragment shown(FragmentActivity a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that has been added but is hidden behind another counts as not shown here,
        // which is what the back-navigation checks rely on.
        return f != null && f.isVisible() ? f : null;
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity a, Class<T> type) {
        // Returns the first fragment of the type whose dialog is showing. Once a dialog is
        // dismissed this gives null, which is how the assertNull checks prove a dismissal.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void click(View v) {
        v.performClick();
        // Work that the click posts, such as fragment transactions, runs before the caller asserts
        // on the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void notFirstUse() {
        // commit() writes synchronously, so the flag is already stored when the next launch reads
        // it. Tests that call this await mainFragment directly instead of the guide.
        context.getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
    }

    @Test
    public void startChecksVersion() {
        FragmentActivity a = launch();
        WxhApplication app = (WxhApplication) a.getApplication();
        // After launch, the application has created its WeChat API object and installed its crash
        // handler as the default uncaught-exception handler.
        assertNotNull(WxhApplication.wxApi);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof app.crash.CrashHandler);
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("titlefragment"));
        await(() -> shown(a, "guildFragment") != null);
        // The notify URL comes from the version answer, so it is checked only after the guide
        // shows, by which time that answer has arrived.
        assertEquals("https://app.example/notify.html", app.getNotifyUrl());
        // Reads the SDK's private flags by reflection. The account server answers getLoginInfo
        // with findPwdWay "1,2", so the flags leave 0 once the SDK has fetched and parsed it.
        await(() -> (int) ReflectionHelpers.getField(UnicomAccount.getInstance(), "findPwdWayFlags") != 0);
        await(() -> LogServer.points().toString().contains("appOpen"));
    }

    @Test
    public void updateForcedAndOptional() {
        // With this version answer the update is forced: the dialog's focus view is visible.
        AppBackend.setVersion("3", "3.0.0", "2.0.0");
        FragmentActivity a = launch();
        await(() -> dialog(a, ConfirmDialogFragment.class) != null);
        View forced = dialog(a, ConfirmDialogFragment.class).getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, forced.findViewById(R.id.focus).getVisibility());
        click(forced.findViewById(R.id.btn_process));
        // Confirming a forced update starts a download whose id is stored under "downloadid"; the
        // default of -1 means none was started.
        assertTrue(context.getSharedPreferences("wxh", 0).getLong("downloadid", -1) != -1);
        FragmentActivity b = launch();
        await(() -> dialog(b, ConfirmDialogFragment.class) != null);
        click(dialog(b, ConfirmDialogFragment.class).getDialog().findViewById(R.id.btn_confirm_cancel));
        // Cancelling a forced update finishes the activity instead of going on to the guide.
        assertTrue(b.isFinishing());

        AppBackend.setVersion("3", "3.0.0", "1.0.0");
        FragmentActivity c = launch();
        await(() -> dialog(c, ConfirmDialogFragment.class) != null);
        View optional = dialog(c, ConfirmDialogFragment.class).getDialog().getWindow().getDecorView();
        // Changing only the last value makes the update optional: the focus view is GONE, and
        // cancelling continues to the guide.
        assertEquals(View.GONE, optional.findViewById(R.id.focus).getVisibility());
        click(optional.findViewById(R.id.btn_confirm_cancel));
        await(() -> shown(c, "guildFragment") != null);

        // Versions of two parts compare as if their third were 0.
        AppBackend.setVersion("4", "3.1", "1.0");
        FragmentActivity d = launch();
        await(() -> dialog(d, ConfirmDialogFragment.class) != null);
        // "3.1" counts as newer than the installed version, while "1.0" does not force the update.
        assertEquals(View.GONE, dialog(d, ConfirmDialogFragment.class).getDialog().findViewById(R.id.focus).getVisibility());
    }

    @Test
    public void guideAgreementAndStart() {
        FragmentActivity refused = launch();
        await(() -> dialog(refused, app.ui.UserAgreementDialog.class) != null);
        click(dialog(refused, app.ui.UserAgreementDialog.class).getDialog().findViewById(R.id.disagree_btn));
        // Refusing the agreement ends the app at once.
        assertTrue(refused.isFinishing());
        FragmentActivity a = launch();
        await(() -> dialog(a, app.ui.UserAgreementDialog.class) != null);
        // The privacy link opens its page; back returns to the guide and the dialog.
        TextView content = dialog(a, app.ui.UserAgreementDialog.class).getDialog().findViewById(R.id.content_tv);
        // Index 1 is the second clickable span in the agreement text. A change in the order of
        // links in that text would open a different page here.
        ClickableSpan privacy = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[1];
        privacy.onClick(content);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(a, "myWebViewFragment"));
        // The web page fragment sets the shared title view to the page's name.
        assertEquals("隐私策略", ((TextView) a.findViewById(R.id.title)).getText().toString());
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(a, "guildFragment"));
        app.ui.UserAgreementDialog consent = dialog(a, app.ui.UserAgreementDialog.class);
        click(consent.getDialog().findViewById(R.id.agree_btn));
        // Agreeing dismisses the dialog without leaving the guide.
        assertNull(dialog(a, app.ui.UserAgreementDialog.class));
        ((ViewPager) a.findViewById(R.id.guide_viewpager)).setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The start button is checked on page index 3, the last page the test shows.
        View start = a.findViewById(R.id.btnStartUse);
        assertTrue(start.isShown());
        click(start);
        assertNotNull(shown(a, "loginFragment"));
        // Remembered: the next start goes to the main screen.
        FragmentActivity b = launch();
        await(() -> shown(b, "mainFragment") != null);
        // The guide fragment is never added on this launch, not just hidden.
        assertNull(b.getSupportFragmentManager().findFragmentByTag("guildFragment"));
    }

    @Test
    public void loginRestoreLoadsNumbers() {
        AccountServer.addUser("13000000004", null, null, "pass1234");
        // The SDK's password login stores the tokens as after a login on its page.
        int[] result = {0};
        // The callback type is a nested interface, so it is loaded by name and implemented by a
        // proxy. The proxy records the first argument of any call, the result code.
        Class<?> type = ReflectionHelpers.loadClass(UnicomAccount.class.getClassLoader(), "cn.wo.account.UnicomAccount$AccountLoginCallback");
        Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> result[0] = (Integer) args[0]);
        ReflectionHelpers.callInstanceMethod(UnicomAccount.getInstance(), "loginWithAccount", ClassParameter.from(String.class, "13000000004"),
                ClassParameter.from(String.class, "pass1234"), ClassParameter.from(type, callback));
        // 200 is the success code of the account server's password login. That login issues a
        // token, and because the user has a mobile the token is also registered with AppBackend,
        // which is how the app backend knows this user.
        await(() -> result[0] == 200);
        // The sub number is added after the login, under the main number, before the app asks for
        // the list.
        AppBackend.addSubNumber("13000000004", "17000000004");
        notFirstUse();
        FragmentActivity a = launch();
        await(() -> shown(a, "mainFragment") != null);
        WxhApplication app = (WxhApplication) a.getApplication();
        assertEquals("13000000004", app.getMainNumber());
        assertEquals("17000000004", app.getSubNumbers().get(0).getNumber());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The start with a restored login posts exactly one notification.
        assertEquals(1, shadowOf(nm).size());
        ListView list = a.findViewById(R.id.minor_list);
        // The minor list is filled asynchronously after the main screen shows, so its count is
        // polled.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void tabsNoticeAndBack() {
        notFirstUse();
        FragmentActivity a = launch();
        await(() -> shown(a, "mainFragment") != null);
        WebPageDialog notice = dialog(a, WebPageDialog.class);
        assertNotNull(notice);
        // The disagree button of the notice closes the dialog and stays on the main screen.
        click(notice.getDialog().findViewById(R.id.disagree_btn));
        assertNull(dialog(a, WebPageDialog.class));
        Fragment main = shown(a, "mainFragment");
        click(a.findViewById(R.id.smsTab));
        // Switching tabs shows one child fragment of mainFragment and hides the others, checked
        // here against meFragment.
        assertTrue(main.getChildFragmentManager().findFragmentByTag("smsFragment").isVisible());
        assertFalse(main.getChildFragmentManager().findFragmentByTag("meFragment").isVisible());
        click(a.findViewById(R.id.contactTab));
        assertTrue(main.getChildFragmentManager().findFragmentByTag("contactFragment").isVisible());
        click(a.findViewById(R.id.meTab));
        assertTrue(main.getChildFragmentManager().findFragmentByTag("meFragment").isVisible());
        click(a.findViewById(R.id.settings_button));
        assertNotNull(shown(a, "setFragment"));
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(a, "mainFragment"));
        // Back from settings returns to the main screen and does not finish the activity.
        assertFalse(a.isFinishing());
        // The notice stays away for the code it was dismissed under.
        FragmentActivity b = launch();
        await(() -> shown(b, "mainFragment") != null);
        assertNull(dialog(b, WebPageDialog.class));
    }

    @Test
    public void homeLoginListBannerAndSlot() {
        // The backend already knows this main number and its sub number, so the list after login
        // has one row.
        AppBackend.addUser("other-device", "13000000006", "u6");
        AppBackend.addSubNumber("13000000006", "17000000006");
        notFirstUse();
        // Two SIMs, neither showing the main number: after the login the user picks the slot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        // The two active SIMs are in slots 0 and 1; the picker's position 1 below maps to slot 1.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("A").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("B").buildSubscriptionInfo());
        FragmentActivity a = launch();
        await(() -> shown(a, "mainFragment") != null);
        // The banner opens its page; back returns to the main screen.
        tap(a.findViewById(R.id.banner));
        assertNotNull(shown(a, "appDetailFragment"));
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(a, "mainFragment"));
        click(a.findViewById(R.id.login_button));
        // Peeking leaves the request queued. It is taken at 282, so its intent can be paired with
        // the login's result.
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        assertEquals(UnicomLoginActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric does not start the requested activity itself, so the test builds it from the
        // same intent.
        Activity login = Robolectric.buildActivity(UnicomLoginActivity.class, started).setup().get();
        ((TextView) login.findViewById(cn.wo.account.R.id.et_username)).setText("13000000006");
        click(login.findViewById(cn.wo.account.R.id.ll_checkbox));
        click(login.findViewById(cn.wo.account.R.id.tv_send_codec));
        // The account server keeps each SMS code it sends until it is used, so the test reads the
        // code from there and types it in.
        await(() -> AccountServer.smsCode("13000000006") != null);
        ((TextView) login.findViewById(cn.wo.account.R.id.et_code)).setText(AccountServer.smsCode("13000000006"));
        click(login.findViewById(cn.wo.account.R.id.tv_login));
        await(login::isFinishing);
        // Hands the finished login's result code and data back to the main activity, as the system
        // would through onActivityResult.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ListView list = a.findViewById(R.id.minor_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("17000000006", ((TextView) row.findViewById(R.id.minor_number)).getText().toString());
        Fragment home = shown(a, "mainFragment").getChildFragmentManager().findFragmentByTag("meFragment");
        ItemPickerDialog slots = null;
        // The slot picker is found among the fragments of meFragment's manager. If several match,
        // the last one wins, and if there is none the next line fails with a null slots.
        for (Fragment f : home.getFragmentManager().getFragments()) {
            slots = f instanceof ItemPickerDialog ? (ItemPickerDialog) f : slots;
        }
        ListView items = slots.getDialog().findViewById(R.id.listView);
        // Picks the item at position 1, the SIM in slot 1. The choice is stored in preferences and
        // becomes the application's default SIM.
        items.performItemClick(null, 1, 1);
        assertEquals(1, context.getSharedPreferences("wxh", 0).getInt("select_sim_slotid", -1));
        assertEquals(1, ((WxhApplication) a.getApplication()).getDefaultSim().getSimSlotIndex());

        // The version answer offers the action banner: a start loads its image, the next start shows
        // both banners, the loaded one first, and a tap on it opens the action page for the number.
        AppBackend.setActionBanner(true);
        // This launch is used only to fetch the banner image. The application object is shared, so
        // the icon is read through the earlier activity a.
        launch();
        await(() -> ((WxhApplication) a.getApplication()).getIcon() != null);
        FragmentActivity b = launch();
        await(() -> shown(b, "mainFragment") != null);
        // Two dots mean two banners, the loaded action banner and the default one.
        assertEquals(2, ((ViewGroup) b.findViewById(R.id.dots)).getChildCount());
        ImageSwitcher banner = b.findViewById(R.id.banner);
        assertTrue(((ImageView) banner.getCurrentView()).getDrawable() instanceof BitmapDrawable);
        tap(banner);
        assertNotNull(shown(b, "actionFragment"));
        // The action page gets the logged-in main number as mdn.
        assertEquals("https://app.example/action.html?mdn=13000000006&clientInfo=1",
                shadowOf((WebView) b.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A link to another site opens in the browser, not in the page's WebView.
        WebView page = b.findViewById(R.id.web_view);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/");
        // The WebView keeps its last URL, and the outside link is handed to another activity as
        // its data.
        assertEquals("https://app.example/action.html?mdn=13000000006&clientInfo=1", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://other.example/", shadowOf(b).getNextStartedActivity().getDataString());
    }

    /**
     * Sends a down and an up event at (10, 10) instead of calling performClick, for views that
     * handle raw touches, then runs the work they post.
     */
    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
