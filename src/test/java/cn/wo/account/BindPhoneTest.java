/*
 * Drives the SDK's phone-binding screens under Robolectric. One test completes a QQ login that
 * asks for a phone number, binds a second number through the public bind page, then unbinds QQ.
 * The other test checks the send-code button after a puzzle dialog is dismissed. enterPhoneAndCode
 * is the shared step: it fills the number, waits for AccountServer to issue a code, types that
 * code and submits. Callback values go into one list and are removed as they are checked, so each
 * assertion reads the newest callback.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.wo.account.widget.PuzzleDialog;
import stubs.server.AccountServer;

/** A phone bound after a QQ login, another bound after login, then the QQ login unbound. */
public class BindPhoneTest extends Jobs {
    static Activity enterPhoneAndCode(Activity page, String mobile) throws Exception {
        ((EditText) page.findViewById(R.id.et_username)).setText(mobile);
        page.findViewById(R.id.tv_send_code).performClick();
        // The send-code click starts an asynchronous request; until AccountServer has issued a
        // code for this number, smsCode on the next line would return null.
        await(() -> AccountServer.smsCode(mobile) != null);
        ((EditText) page.findViewById(R.id.et_code)).setText(AccountServer.smsCode(mobile));
        page.findViewById(R.id.ll_checkbox).performClick();
        page.findViewById(R.id.tv_complete).performClick();
        // Returns only once the page has finished, because returnResult asserts isFinishing before
        // handing the result on.
        await(page::isFinishing);
        return page;
    }

    @Test
    public void bindAfterQqLoginBindAfterLoginAndUnbind() throws Exception {
        Activity caller = caller();
        install("com.tencent.mobileqq");
        List<Object> results = new ArrayList<>();
        UnicomAccount.getInstance().launchQQLoginActivity(caller, (code, msg) -> results.add(code));
        QQActivity qq = opened(QQActivity.class);
        Activity bind = enterPhoneAndCode(opened(BindPhoneActivity.class), MOBILE);
        // The QQ screen must stay open after the bind page finishes, until the bind result is
        // handed back to it.
        assertFalse(qq.isFinishing());
        // Results are delivered in order, bind page to QQ and then QQ to the caller, just as a
        // chain of screens started for a result unwinds.
        returnResult(qq, bind);
        returnResult(caller, qq);
        assertEquals(200, results.remove(0));
        assertEquals(MOBILE, UnicomAccount.getInstance().getUserInfo().getMobile());

        String other = "18600002222";
        UnicomAccount.getInstance().launchBindPhonePage(caller, "qq", (code, msg) -> results.add(msg));
        returnResult(caller, enterPhoneAndCode(opened(PubBindPhoneActivity.class), other));
        // Here the callback's msg is a JSON string, and the newly bound number is read from
        // data.userInfo.mobile.
        assertEquals(other, new JSONObject((String) results.remove(0)).getJSONObject("data").getJSONObject("userInfo").getString("mobile"));

        UnicomAccount.getInstance().launchUnBindPhonePage(caller, "qq", (code, msg) -> results.add(code));
        // Unbinding opens no screen in this test, and its callback arrives asynchronously.
        await(() -> !results.isEmpty());
        // Exactly one 200 means both earlier entries were removed and only one unbind callback
        // fired.
        assertEquals(List.of(200), results);
    }

    /** A puzzle closed without solving it gives the send-code button back. */
    @Test
    public void puzzleClosedUnsolvedGivesBackSendCode() throws Exception {
        caller();
        // Makes AccountServer demand a slider puzzle first, so the send-code click opens a
        // PuzzleDialog instead of sending a code.
        AccountServer.setSliderRequired(true);
        Activity bind = shown(BindPhoneActivity.class, null);
        ((EditText) bind.findViewById(R.id.et_username)).setText(MOBILE);
        bind.findViewById(R.id.tv_send_code).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof PuzzleDialog);
        ShadowDialog.getLatestDialog().cancel();
        // Runs whatever the cancel posted to the main looper before the button state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bind.findViewById(R.id.tv_send_code).isEnabled());
    }
}
