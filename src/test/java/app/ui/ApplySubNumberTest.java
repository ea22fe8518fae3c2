package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.wo.account.TokenInfo;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.task.LoginTask;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** J7: applying for a sub number from the Home screen, and the branches the application rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApplySubNumberTest {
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

    @Before
    public void logIn() throws Exception {
        AppBackend.reset();
        // A fresh process: no tap yet (Robolectric restarts the clock, not the app's static state).
        java.lang.reflect.Field lastClick = app.util.ClickGuard.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1);
        AppBackend.addUser("tok-1", MAIN, "uid-1");
        AppBackend.setIdentity(MAIN, "张三", "110101199001011234", "汉", "北京市东城区", "东城分局", "20200101", "长期");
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
        waitFor(() -> text(R.id.status_text).equals("暂无小号"));
    }

    @Test
    public void applyFromHomeOrdersTheChosenNumber() throws Exception {
        reachIdCard();
        scanBothSides();
        click(R.id.action);
        camera();
        waitFor(() -> text(R.id.action).equals("下一步"));
        click(R.id.action);
        waitFor(() -> dialog(FeeDialogFragment.class) != null);
        assertEquals("季包", dialogText(FeeDialogFragment.class, R.id.name));
        dialog(FeeDialogFragment.class).getDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> text(R.id.status_text).equals("已有1个小号"));
        JSONObject order = AppBackend.orders(MAIN).getJSONObject(0);
        assertEquals("8", order.getString("productCode"));
        assertEquals(chosen, order.getString("minor"));
        assertEquals(chosen, AppBackend.subNumbers(MAIN).getJSONObject(0).getString("minor"));
        assertEquals(chosen, text(R.id.minor_number));
    }

    @Test
    public void reservedNumberTakenMeanwhileIsRefused() throws Exception {
        chooseNumber();
        AppBackend.addUser("tok-2", "13000000002", "uid-2");
        AppBackend.addSubNumber("13000000002", chosen);
        click(R.id.btn_order);
        waitFor(() -> dialog(ConfirmDialogFragment.class) != null);
        assertEquals("该号码已被占用，请重新选择", dialogText(ConfirmDialogFragment.class, R.id.msg));
        assertTrue(tagged("selectNumFragment").isVisible());
    }

    @Test
    public void idNumberNotTheOneOnFileIsRefused() throws Exception {
        reachIdCard();
        // The card in the camera is someone else's.
        AppBackend.setIdentity(MAIN, "李四", "110101199202022345", "汉", "北京市西城区", "西城分局", "20200101", "长期");
        click(R.id.idcard_button_capture);
        camera();
        waitFor(() -> text(R.id.idcard_button_capture).equals("下一步"));
        click(R.id.idcard_button_capture);
        assertEquals("身份证号码与主号登记证件号码不符，请重新拍摄。", text(R.id.idcard_text_idenfity_hint));
    }

    @Test
    public void expiredIdCardIsRefused() throws Exception {
        AppBackend.setIdentity(MAIN, "张三", "110101199001011234", "汉", "北京市东城区", "东城分局", "20100101", "20200101");
        reachIdCard();
        scanBothSides();
        assertEquals("您的身份证不在有效期内，请使用有效证件重新拍摄。", text(R.id.idcard_text_idenfity_hint));
        assertTrue(tagged("idCompFragment") == null);
    }

    @Test
    public void faceNotTheHoldersFailsTheCompare() throws Exception {
        reachIdCard();
        scanBothSides();
        AppBackend.setIdentity(MAIN, "王五", "110101199303033456", "汉", "北京市东城区", "东城分局", "20200101", "长期");
        click(R.id.action);
        camera();
        waitFor(() -> text(R.id.action).equals("重试一下"));
        assertEquals("身份信息与机主不一致", text(R.id.errorText));
        assertEquals(0, AppBackend.orders(MAIN).length());
    }

    // ---- the steps a user takes ----

    private String chosen;

    /** Apply, pick the quarter package, search and choose the first number. */
    void chooseNumber() throws Exception {
        click(R.id.login_layout);
        waitFor(() -> tagged("selectProductFragment") != null && tagged("selectProductFragment").isResumed());
        click(R.id.option_2);
        click(R.id.button);
        final RecyclerView numbers = activity.findViewById(R.id.recyclerView);
        waitFor(() -> numbers.getChildCount() > 0);
        chosen = ((TextView) numbers.getChildAt(0).findViewById(R.id.number_text)).getText().toString();
        numbers.getChildAt(0).performClick();
    }

    /** Then reserve it and agree to the notice. */
    void reachIdCard() throws Exception {
        chooseNumber();
        click(R.id.btn_order);
        waitFor(() -> dialog(ScrollToAgreeDialog.class) != null);
        ScrollToAgreeDialog notice = dialog(ScrollToAgreeDialog.class);
        notice.getDialog().findViewById(R.id.web_view).scrollTo(0, 200);
        notice.getDialog().findViewById(R.id.agree_btn).performClick();
        waitFor(() -> tagged("AddMinorFragment") != null && tagged("AddMinorFragment").isResumed());
    }

    void scanBothSides() throws Exception {
        click(R.id.idcard_button_capture);
        camera();
        waitFor(() -> text(R.id.idcard_button_capture).equals("下一步"));
        click(R.id.idcard_button_capture);
        click(R.id.idcard_button_capture);
        camera();
        waitFor(() -> text(R.id.idcard_button_capture).equals("下一步"));
        click(R.id.idcard_button_capture);
        idle();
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

    @SuppressWarnings("unchecked")
    <T extends Fragment> T dialog(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return (T) f;
            for (Fragment c : f.isAdded() ? f.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
                if (type.isInstance(c) && c.isAdded()) return (T) c;
            }
        }
        return null;
    }

    String dialogText(Class<? extends androidx.fragment.app.DialogFragment> type, int id) {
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

    void dump() {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            System.out.println("DUMP " + f + " added=" + f.isAdded() + " hidden=" + f.isHidden());
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) texts(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView());
            if (f.isAdded()) for (Fragment c : f.getChildFragmentManager().getFragments()) {
                System.out.println("DUMP   " + c + " hidden=" + c.isHidden());
                if (c instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) c).getDialog() != null) texts(((androidx.fragment.app.DialogFragment) c).getDialog().getWindow().getDecorView());
            }
        }
        texts(activity.getWindow().getDecorView());
    }

    void texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println("DUMP text " + ((TextView) v).getText());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i));
    }

    void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) { dump(); throw new AssertionError("timed out"); }
            idle();
            Thread.sleep(50);
        }
    }
}
