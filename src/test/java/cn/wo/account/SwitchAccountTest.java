/*
 * Tests the saved-account switcher: accounts logged in before appear as rows in switch_recycler
 * with masked numbers, the last added at the top and repeated logins folded into one row. Rows are
 * removed through edit mode and a confirm popup, a new account is added through the SMS login
 * page, and clicking a row switches to that account and finishes the page with code 200. The two
 * helpers read a row's number and delete the middle one of three rows.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.wo.account.switchover.SwitchAccountActivity;
import stubs.server.AccountServer;

/** The saved accounts, add through group login, remove, switch; the caller gets the result. */
public class SwitchAccountTest extends Jobs {
    /**
     * The row is a child index, so only rows currently attached to the RecyclerView can be read.
     */
    static String phone(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.switch_phone)).getText().toString();
    }

    /** Deletes the second of three saved accounts through the edit mode and its confirm popup. */
    static void deleteSecondRow(Activity page, RecyclerView list) throws InterruptedException {
        page.findViewById(R.id.swtich_edit).performClick();
        // The delete button is waited for because it must be shown before the click counts.
        await(() -> list.getChildAt(1).findViewById(R.id.switch_dele).isShown());
        list.getChildAt(1).findViewById(R.id.switch_dele).performClick();
        // In this popup the pop_cancel view is the one that carries out the delete, as the wait
        // for two rows below shows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_cancel).performClick();
        await(() -> list.getChildCount() == 2);
    }

    @Test
    public void addsRemovesAndSwitchesSavedAccounts() throws Exception {
        Activity caller = caller();
        // Three logins but two distinct numbers, so the list settles at two rows.
        login("18600000001");
        login("18600000002");
        login("18600000002");
        int[] result = {-1};
        UnicomAccount.getInstance().launchSwitchAccount(caller, (code, msg) -> result[0] = code);
        SwitchAccountActivity page = opened(SwitchAccountActivity.class);
        RecyclerView list = page.findViewById(R.id.switch_recycler);
        await(() -> list.getChildCount() == 2);

        page.findViewById(R.id.rl_add_account).performClick();
        UnicomLoginActivity login = opened(UnicomLoginActivity.class);
        // The agreement is ticked before the number is typed and a code is requested.
        login.findViewById(R.id.ll_checkbox).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText(MOBILE);
        login.findViewById(R.id.tv_send_codec).performClick();
        await(() -> AccountServer.smsCode(MOBILE) != null);
        ((EditText) login.findViewById(R.id.et_code)).setText(AccountServer.smsCode(MOBILE));
        await(login::isFinishing);
        // Passing the login page's result back to the switcher makes it add the new account, the
        // top row after the wait.
        returnResult(page, login);
        await(() -> list.getChildCount() == 3);
        assertEquals("186****1111", phone(list, 0));

        deleteSecondRow(page, list);
        // Deleting the middle row (186****0002) moves the oldest account, 18600000001 shown as
        // 186****0001, up to row 1.
        assertEquals("186****0001", phone(list, 1));

        list.getChildAt(1).findViewById(R.id.switch_phone).performClick();
        await(page::isFinishing);
        returnResult(caller, page);
        assertEquals(200, result[0]);
        // The switch completes asynchronously, so the stored user is polled until it carries the
        // chosen number.
        await(() -> "18600000001".equals(UserInfo.obtain(caller).getMobile()));
    }

    @Test
    public void anAccountLoggedInTwiceIsOneRowAndSwitchingToItKeepsTheLogin() throws Exception {
        Activity caller = caller();
        login(MOBILE);
        // Logging in twice with the same number must leave exactly one row.
        login(MOBILE);
        UnicomAccount.getInstance().launchSwitchAccount(caller, (code, msg) -> { });
        SwitchAccountActivity page = opened(SwitchAccountActivity.class);
        RecyclerView list = page.findViewById(R.id.switch_recycler);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.switch_phone).performClick();
        await(page::isFinishing);
        // Switching to the account that is already signed in must not end its server session.
        assertTrue(AccountServer.isTokenActive(UnicomAccount.getInstance().getAccessToken()));
    }

    @Test
    public void accountsWithoutAnElevenDigitPhoneShowNoStrayRowAndCanBeDeleted() throws Exception {
        Activity caller = caller();
        login(MOBILE);
        // Two accounts with an empty and a null phone, inserted directly so they need no login.
        UnicomAccount.getInstance().user_inSert("", "邮箱用户", null, "uid-mail", "at-mail", "rt-mail");
        UnicomAccount.getInstance().user_inSert(null, "无号码用户", null, "uid-none", "at-none", "rt-none");
        UnicomAccount.getInstance().launchSwitchAccount(caller, (code, msg) -> { });
        SwitchAccountActivity page = opened(SwitchAccountActivity.class);
        RecyclerView list = page.findViewById(R.id.switch_recycler);
        await(() -> list.getChildCount() == 3);
        // Row 0, the last inserted account with a null phone, hides switch_icon instead of showing
        // a leftover from another row.
        assertFalse(list.getChildAt(0).findViewById(R.id.switch_icon).isShown());

        deleteSecondRow(page, list);
        // The account with a real number ends up as row 1 once the middle row is gone.
        assertEquals("186****1111", phone(list, 1));
    }
}
