/*
 * Drives the sub-number application through HomeDriver's UI helpers against the stub servers. A
 * user chooses a package and number, reserves it and agrees to the notice, scans both sides of the
 * ID card, takes a face picture and confirms the fee. The test then checks the order at the
 * backend and on Home. The other tests each break one condition (number taken, wrong ID number,
 * expired card, a face that is not the holder's, or a restart in between) and check the refusal
 * shown. The helpers chooseNumber, reachIdCard and scanBothSides build on each other, and
 * chooseNumber stores the picked number in the chosen field that the assertions compare against.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennelia.chinaunicom.wxh.R;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.model.NetworkMonitor;
import stubs.server.AppBackend;
import stubs.server.LogServer;

/** Applying for a sub number from the Home screen, and the branches the application rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApplySubNumberTest extends HomeDriver {
    /**
     * logIn with no arguments leaves the user with no sub numbers, and it waits for Home to show
     * "暂无小号" before any test step runs.
     */
    @Before
    public void loggedInWithoutSubNumbers() throws Exception {
        logIn();
    }

    @Test
    public void applyFromHomeOrdersTheChosenNumber() throws Exception {
        reachIdCard();
        scanBothSides();
        // The scans' analytics events carry neither the card image nor the ticket.
        waitFor(() -> LogServer.points().toString().contains("\"ea\":\"ocr\""));
        for (JSONObject point : LogServer.points()) {
            JSONObject extras = point.optJSONObject("et");
            // Fails if any OCR event carries "side" or "requestCode" in its "et" extras.
            assertFalse("ocr".equals(point.optString("ea")) && (extras.has("side") || extras.has("requestCode")));
        }
        // The action button opens a camera screen and camera() answers it; the button turning to
        // "下一步" shows the result was handled.
        click(R.id.action);
        camera();
        waitFor(() -> text(R.id.action).equals("下一步"));
        click(R.id.action);
        waitFor(() -> dialog(FeeDialogFragment.class) != null);
        // "季包" is the package picked as option_2 in chooseNumber.
        assertEquals("季包", dialogText(FeeDialogFragment.class, R.id.name));
        dialog(FeeDialogFragment.class).getDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> text(R.id.status_text).equals("已有1个小号"));
        JSONObject order = AppBackend.orders(MAIN).getJSONObject(0);
        // With the package chosen in this run still held, the order carries product code "8"; the
        // restart test below expects "4" once that choice is gone.
        assertEquals("8", order.getString("productCode"));
        assertEquals(chosen, order.getString("minor"));
        // The same number must appear in three places: the order, the backend's sub-number list
        // and Home's display.
        assertEquals(chosen, AppBackend.subNumbers(MAIN).getJSONObject(0).getString("minor"));
        assertEquals(chosen, text(R.id.minor_number));
    }

    @Test
    public void numberReservedInAnEarlierRunIsOrderedFromTheIdCard() throws Exception {
        reachIdCard();
        // The observer count taken before leaving the ID-card page is the baseline for the check
        // that closing the page removes one observer.
        int observers = NetworkMonitor.getInstance().countObservers();
        click(R.id.idcard_button_back);
        // The closed page no longer watches the network.
        assertEquals(observers - 1, NetworkMonitor.getInstance().countObservers());
        // The app is restarted: the package chosen in that run is gone, the reservation is not.
        ((WxhApplication) activity.getApplication()).setSelectedPackage(null);
        // Two idle seconds, because the next tap would otherwise come within ClickGuard's
        // one-second window and be dropped.
        pause();
        click(R.id.login_layout);
        // Applying again goes straight to the ID-card step, because the reservation still stands
        // at the backend.
        waitFor(() -> shown("AddMinorFragment"));
        scanBothSides();
        click(R.id.action);
        camera();
        waitFor(() -> text(R.id.action).equals("下一步"));
        click(R.id.action);
        // Even without the package, the fee dialog shows the number reserved before the restart.
        assertEquals(chosen, dialogText(FeeDialogFragment.class, R.id.minor));
        dialog(FeeDialogFragment.class).getDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> text(R.id.status_text).equals("已有1个小号"));
        // With the package cleared, the order is placed with product code "4".
        assertEquals("4", AppBackend.orders(MAIN).getJSONObject(0).getString("productCode"));
    }

    @Test
    public void reservedNumberTakenMeanwhileIsRefused() throws Exception {
        chooseNumber();
        // A second user takes the chosen number after it was picked but before it is ordered.
        AppBackend.addUser("tok-2", "13000000002", "uid-2");
        AppBackend.addSubNumber("13000000002", chosen);
        click(R.id.btn_order);
        waitFor(() -> dialog(ConfirmDialogFragment.class) != null);
        assertEquals("该号码已被占用，请重新选择", dialogText(ConfirmDialogFragment.class, R.id.msg));
        // After the refusal the user is back on number selection to pick again.
        assertTrue(shown("selectNumFragment"));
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
        // The refusal appears in the hint text after the card is captured and "下一步" is tapped,
        // before the back side is scanned.
        assertEquals("身份证号码与主号登记证件号码不符，请重新拍摄。", text(R.id.idcard_text_idenfity_hint));
    }

    @Test
    public void expiredIdCardIsRefused() throws Exception {
        // The card's validity ends on 20200101. This is set before reaching the ID card, so the
        // scans already read an expired card.
        AppBackend.setIdentity(MAIN, "张三", "110101199001011234", "汉", "北京市东城区", "东城分局", "20100101", "20200101");
        reachIdCard();
        scanBothSides();
        assertEquals("您的身份证不在有效期内，请使用有效证件重新拍摄。", text(R.id.idcard_text_idenfity_hint));
        // No comparison page is opened for an expired card.
        assertNull(tagged("idCompFragment"));
    }

    @Test
    public void faceNotTheHoldersFailsTheCompare() throws Exception {
        reachIdCard();
        scanBothSides();
        // The identity on file changes only after both scans pass, so the refusal comes at the
        // face step.
        AppBackend.setIdentity(MAIN, "王五", "110101199303033456", "汉", "北京市东城区", "东城分局", "20200101", "长期");
        click(R.id.action);
        camera();
        waitFor(() -> text(R.id.action).equals("重试一下"));
        assertEquals("身份信息与机主不一致", text(R.id.errorText));
        // The failed comparison places no order and leaves the button offering a retry.
        assertEquals(0, AppBackend.orders(MAIN).length());
    }

    // ---- the steps a user takes ----

    private String chosen;

    /** Apply, pick the quarter package, search and choose the first number. */
    void chooseNumber() throws Exception {
        // Tapping the apply area opens package selection.
        click(R.id.login_layout);
        waitFor(() -> shown("selectProductFragment"));
        click(R.id.option_2);
        click(R.id.button);
        final RecyclerView numbers = activity.findViewById(R.id.recyclerView);
        // The number list fills asynchronously; the first row's number is read before the row is
        // tapped so the tests can compare against it.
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
        // Scrolls the notice's web view down 200 pixels before agreeing, as a user would while
        // reading.
        notice.getDialog().findViewById(R.id.web_view).scrollTo(0, 200);
        notice.getDialog().findViewById(R.id.agree_btn).performClick();
        waitFor(() -> shown("AddMinorFragment"));
    }

    void scanBothSides() throws Exception {
        // For each side, the capture button opens the camera, the answer turns the button to
        // "下一步", and a tap moves on. The second tap at 307 starts the back side, and the final
        // idle lets the last step's work run.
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
}
