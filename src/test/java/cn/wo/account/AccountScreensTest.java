/*
 * Tests the account module's screens under Robolectric against a stub account server. The flows
 * are e-mail and user-name registration, password reset and change, SMS-code login, upgrading in
 * the account centre, agreement links, and the forgot-password chooser after recreation. init sets
 * up UnicomAccount against a freshly reset AccountServer before each test and waits for its login
 * config. results collects the codes that UnicomAccount callbacks report. next reads the intent a
 * caller started for a result and shows that screen through Jobs; back later consumes the same
 * request to deliver the screen's result, so each next needs a matching back, in order.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import stubs.server.AccountServer;
import stubs.server.StubServer;

/** Register, reset/modify password, EscLogin and account center upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Callback codes in arrival order; they are compared whole with List.of, so an extra callback
     * fails the test.
     */
    private final List<Integer> results = new ArrayList<>();
    /**
     * A bare Activity from which account pages are launched for a result; back() hands their
     * results to it.
     */
    private Activity host;

    /**
     * The server runs once for the class; AccountServer's users and settings are reset for each
     * test.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void init() throws Exception {
        Jobs.answerPendingRequests();
        AccountServer.reset();
        // Register by mobile (1) or user name (2): the upgrade chooser's first row is the mobile one.
        AccountServer.loginInfo().put("registWay", "1,2");
        // Initialising again for each test makes UnicomAccount fetch the reset server's settings.
        // The wait reads a private field by reflection and ends once that field is non-zero.
        UnicomAccount.getInstance().init(RuntimeEnvironment.getApplication(), "cid", "secret", "", "", "", "",
                "https://account.bol.wo.cn", 11);
        await(() -> (int) ReflectionHelpers.getField(UnicomAccount.getInstance(), "findPwdWayFlags") != 0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void destroyScreens() {
        Jobs.destroyShown();
    }

    /**
     * The condition is checked first. Each round then advances 100 ms of looper time and sleeps 50
     * ms of real time, failing after 15 s. An interrupt ends the test with a RuntimeException.
     */
    static void await(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Asserts that the view is enabled, so a button left disabled fails here instead of silently
     * ignoring the click.
     */
    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the caller started for a result, brought up as the system would. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        // peek leaves the request queued so that back() can later take it with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Jobs.shown(type, intent);
    }

    /** Waits for the screen to close and hands its result to the caller; returns the result code. */
    static int back(Activity caller, Activity screen) {
        // The result code and intent are read once the screen is finishing. receiveResult matches
        // the caller's own queued request, and the idle lets the caller's result handling run
        // before the code is returned.
        await(screen::isFinishing);
        int code = shadowOf(screen).getResultCode();
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, code, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return code;
    }

    @Test
    public void registerByEmailAndUserName() throws Exception {
        Activity email = Jobs.shown(EmailRegisterActivity.class, null);
        EmailAutoCompleteView box = email.findViewById(R.id.associate_email_input);
        box.append("neo@q");
        await(() -> box.getAdapter().getCount() == 1);
        assertEquals("neo@qq.com", ((TextView) box.getAdapter().getView(0, null, null)).getText().toString());
        box.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).performItemClick(0);
        assertEquals("neo@qq.com", box.getText().toString());
        click(email, R.id.tv_send_code);
        await(() -> AccountServer.emailCode("neo@qq.com") != null);
        // The server records the code it sent, so exactly that code is typed.
        type(email, R.id.et_code, AccountServer.emailCode("neo@qq.com"));
        type(email, R.id.et_password, "mail1234");
        click(email, R.id.ll_checkbox);
        click(email, R.id.tv_complete);
        await(email::isFinishing);
        // 200 is the result code set by a finished registration.
        assertEquals(200, shadowOf(email).getResultCode());
        assertEquals("mail1234", AccountServer.user("neo@qq.com").getString("password"));

        Activity user = Jobs.shown(UserRegisterActivity.class, null);
        await(() -> user.findViewById(R.id.container_code_input).isShown());
        type(user, R.id.et_username, "neo2024");
        type(user, R.id.et_password, "name1234");
        type(user, R.id.et_code, AccountServer.captchaCode(null));
        click(user, R.id.ll_checkbox);
        click(user, R.id.tv_complete);
        await(user::isFinishing);
        assertEquals(200, shadowOf(user).getResultCode());
        assertEquals("name1234", AccountServer.user("neo2024").getString("password"));
    }

    @Test
    public void resetThenModifyPassword() throws Exception {
        AccountServer.addUser("13800000001", "neo@wo.cn", null, "old12345");
        Activity login = Robolectric.buildActivity(UnicomLoginActivity.class,
                new Intent().putExtra("first", "first")).setup().get();
        await(() -> (int) ReflectionHelpers.getField(login, "resetWay") == 6);
        click(login, R.id.container_switch_login);
        click(login, R.id.tv_forget_password);
        ResetMethodChooseDialog chooser = (ResetMethodChooseDialog) login.getFragmentManager().findFragmentByTag("dialog");
        // Chooser item 1 starts ResetPwdActivity; its intent is taken from the login screen and
        // shown through Jobs.
        chooser.getView().findViewById(R.id.ll_item_1).performClick();
        Activity reset = Jobs.shown(ResetPwdActivity.class, shadowOf(login).getNextStartedActivity());
        type(reset, R.id.et_username, "neo@wo.cn");
        click(reset, R.id.tv_send_code);
        await(() -> AccountServer.emailCode("neo@wo.cn") != null);
        type(reset, R.id.et_code, AccountServer.emailCode("neo@wo.cn"));
        type(reset, R.id.et_password, "new12345");
        click(reset, R.id.tv_complete);
        await(reset::isFinishing);
        // The new password logs in, which gives the token the modify page uses.
        UnicomAccount.getInstance().loginWithAccount("neo@wo.cn", "new12345", (code, s) -> results.add(code));
        await(() -> results.contains(200));

        results.clear();
        UnicomAccount.getInstance().launchModifyPassWordPage(host, (code, s) -> results.add(code));
        Activity modify = next(host, ModifyPassWordActivity.class);
        type(modify, R.id.et_originalPassword, "bad12345");
        // mod123456 is nine characters. The delete below removes the last one, leaving mod12345,
        // which is the password the server stores at the end.
        type(modify, R.id.et_newPassword, "mod123456");
        // One backspace: the field still holds text, so its delete button and eye stay.
        ((EditText) modify.findViewById(R.id.et_newPassword)).getText().delete(8, 9);
        assertTrue(modify.findViewById(R.id.tv_password_delete).isShown() && modify.findViewById(R.id.iv_password_eye).isShown());
        click(modify, R.id.tv_complete);
        // The wrong original password keeps the page open with a toast; only the second attempt
        // finishes it.
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.et_originalPassword, "new12345");
        click(modify, R.id.tv_complete);
        back(host, modify);
        // A single callback: the failed attempt reported nothing to the caller.
        assertEquals(List.of(200), results);
        assertEquals("mod12345", AccountServer.user("13800000001").getString("password"));
    }

    @Test
    public void escLoginThenUpgradeInAccountCenter() throws Exception {
        UnicomAccount.getInstance().launchEscLoginAccount(host, (code, s) -> results.add(code));
        Activity esc = next(host, EscLoginActivity.class);
        // The phone field asks for the number keypad.
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) esc.findViewById(R.id.esc_phone)).getInputType() & InputType.TYPE_MASK_CLASS);
        type(esc, R.id.esc_phone, "13900000002");
        click(esc, R.id.esc_send_codec);
        await(() -> AccountServer.smsCode("13900000002") != null);
        type(esc, R.id.esc_input_code, AccountServer.smsCode("13900000002"));
        click(esc, R.id.esc_login);
        // back returns the login screen's result code, and the callback fired once with the same
        // 200.
        assertEquals(200, back(host, esc));
        assertEquals(List.of(200), results);

        UnicomAccount.getInstance().launchAccountCenter(host, (code, s) -> results.add(code));
        Activity center = next(host, AccountCenterActivity.class);
        // registerWay is read by reflection, and the upgrade button is used only once it reaches
        // 6.
        await(() -> (int) ReflectionHelpers.getField(center, "registerWay") == 6);
        click(center, R.id.btn_upgrade);
        ResetMethodChooseDialog chooser = (ResetMethodChooseDialog) center.getFragmentManager().findFragmentByTag("dialog");
        // Item 0, the mobile row given registWay "1,2", starts MobileRegisterActivity from the
        // centre rather than from the host.
        chooser.getView().findViewById(R.id.ll_item_0).performClick();
        Activity mobile = next(center, MobileRegisterActivity.class);
        type(mobile, R.id.et_username, "13900000002");
        click(mobile, R.id.tv_send_code);
        await(() -> AccountServer.smsCode("13900000002") != null);
        type(mobile, R.id.et_code, AccountServer.smsCode("13900000002"));
        type(mobile, R.id.et_password, "up123456");
        click(mobile, R.id.ll_checkbox);
        click(mobile, R.id.tv_complete);
        // Results unwind in reverse order: the registration returns to the centre, then the
        // centre's 200 returns to the host, giving the second callback.
        back(center, mobile);
        assertEquals(200, back(host, center));
        assertEquals(List.of(200, 200), results);
        assertEquals("up123456", AccountServer.user("13900000002").getString("password"));
    }

    /** Four clauses of differing lengths: each screen links every clause name to its own page. */
    @Test
    public void agreementClausesOpenTheirOwnPages() throws Exception {
        // Names of differing lengths check that each span covers exactly its own name; the URLs
        // carry a query, which must reach the opened page unchanged.
        String[] names = {"用户服务协议", "隐私政策", "儿童个人信息保护规则", "第三方共享清单"};
        JSONArray clauses = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            clauses.put(new JSONObject().put("clauseName", names[i]).put("clauseUrl", "https://terms.example/" + i + ".html?a=1"));
        }
        AccountServer.loginInfo().put("clauses", clauses);
        // Initialising again picks up the new clauses; the wait ends once
        // getLoginConfig().syncNetConfig is true.
        UnicomAccount.getInstance().init(RuntimeEnvironment.getApplication(), "cid", "secret", "", "", "", "",
                "https://account.bol.wo.cn", 11);
        await(() -> UnicomAccount.getInstance().getLoginConfig().syncNetConfig);
        for (Class<? extends Activity> type : List.of(BindPhoneActivity.class, PubBindPhoneActivity.class, UnicomLoginActivity.class,
                EmailRegisterActivity.class, MobileRegisterActivity.class, UserRegisterActivity.class)) {
            Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("first", "first")).setup().get();
            TextView text = screen.findViewById(R.id.tv_agreements);
            // Waits until the text is a Spanned, the form that can carry the links.
            await(() -> text.getText() instanceof Spanned);
            Spanned agreements = (Spanned) text.getText();
            Map<String, String> opened = new TreeMap<>();
            // Each click starts one activity, and getNextStartedActivity removes it, so each span
            // reads its own intent. The span's text is mapped to that intent's url extra.
            for (ClickableSpan link : agreements.getSpans(0, agreements.length(), ClickableSpan.class)) {
                link.onClick(text);
                opened.put(agreements.subSequence(agreements.getSpanStart(link), agreements.getSpanEnd(link)).toString(),
                        shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
            }
            // TreeMap on both sides compares by key regardless of span order. A missing, extra or
            // wrongly linked clause breaks equality, and the screen's simple name heads the
            // failure message.
            Map<String, String> expected = new TreeMap<>();
            for (int i = 0; i < names.length; i++) {
                expected.put("《" + names[i] + "》", "https://terms.example/" + i + ".html?a=1");
            }
            assertEquals(type.getSimpleName(), expected, opened);
        }
    }

    /** The forgot-password chooser open when the screen is recreated closes, and opens anew. */
    @Test
    public void restoredChooserClosesAndOpensAnew() throws Exception {
        // Opens the chooser, recreates the activity, then checks that the new screen has no dialog
        // tagged "dialog" but can still open a working one.
        ActivityController<UnicomLoginActivity> controller = Robolectric.buildActivity(UnicomLoginActivity.class,
                new Intent().putExtra("first", "first")).setup();
        await(() -> (int) ReflectionHelpers.getField(controller.get(), "resetWay") == 6);
        click(controller.get(), R.id.container_switch_login);
        click(controller.get(), R.id.tv_forget_password);
        // recreate gives a new activity instance, so the later steps use login rather than the
        // first instance.
        UnicomLoginActivity login = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(login.getFragmentManager().findFragmentByTag("dialog"));
        // The new instance loads resetWay again before its link is used.
        await(() -> (int) ReflectionHelpers.getField(login, "resetWay") == 6);
        click(login, R.id.container_switch_login);
        click(login, R.id.tv_forget_password);
        ((ResetMethodChooseDialog) login.getFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.ll_item_1).performClick();
        assertEquals(ResetPwdActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

}
