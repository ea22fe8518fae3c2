/*
 * Tests the settings reached from the Home sub-number list, each starting after logging in with
 * the single sub number 17000000011. It covers the row's power switch and the notice that blocks
 * scheduling while the number is off, the schedule switch and times, the blacklist, and cancelling
 * the sub number followed by the rate-limit reply to a new application. Each step is checked
 * against AppBackend's stored data as well as on screen. editText and view find views inside
 * dialogs and tagged fragments.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.zennelia.chinaunicom.wxh.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dialog.EmptyHintDialog;
import app.task.LoginTask;
import stubs.server.AppBackend;

/** From the Home list: power, schedule, blacklist, cancel and the cool-down after it. */
@RunWith(RobolectricTestRunner.class)
public class SubNumberSettingsTest extends HomeDriver {
    static final String MINOR = "17000000011";

    @Before
    public void loggedInWithOneSubNumber() throws Exception {
        logIn(MINOR);
    }

    @Test
    public void powerOffFromTheRowThenScheduleIsBlocked() throws Exception {
        // The click starts the power-off. The transactions then run at once, so the loading
        // MessageDialogFragment exists before its dialog is read.
        activity.findViewById(R.id.minor_power_switch).performClick();
        // Back closes neither the loading dialog nor the notice: only the notice's button does.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog loading = dialog(MessageDialogFragment.class).getDialog();
        loading.onBackPressed();
        assertTrue(loading.isShowing());
        settle();
        idle();
        assertFalse(((Switch) activity.findViewById(R.id.minor_power_switch)).isChecked());
        // The first sub number of MAIN reads curStatus "0" once the power-off has gone through.
        assertEquals("0", AppBackend.subNumbers(MAIN).getJSONObject(0).getString("curStatus"));
        click(R.id.minor_schedule_button);
        assertEquals("关机状态下无法设置", dialogText(ConfirmDialogFragment.class, R.id.msg));
        Dialog notice = dialog(ConfirmDialogFragment.class).getDialog();
        notice.onBackPressed();
        assertTrue(notice.isShowing());
    }

    @Test
    public void scheduleSwitchAndTimesAreSaved() throws Exception {
        click(R.id.minor_schedule_button);
        final ListView rows = view("timeSetFramgent", R.id.listview);
        // Two schedule rows; row 0 is the one switched on and edited.
        waitFor(() -> rows.getChildCount() == 2);
        rows.getChildAt(0).findViewById(R.id.cycle_switch).performClick();
        settle();
        // The second field is the start time then the end time, each as HHmm: 0800 and 2000 here,
        // then 0930 and 2000 after the edit below, which the row shows as 09:30 - 20:00.
        assertEquals("1:2:3:4:5,08002000,1", AppBackend.schedule(MINOR).get(0));
        rows.getChildAt(0).performClick();
        idle();
        click(R.id.starttime_tv);
        TimePicker picker = activity.findViewById(R.id.time_picker);
        picker.setHour(9);
        picker.setMinute(30);
        // Going to the end time and back keeps both minutes.
        click(R.id.endtime_tv);
        click(R.id.starttime_tv);
        // The backend entry and the row text are each waited for, since saving completes after the
        // click returns.
        click(R.id.complete_bt);
        waitFor(() -> AppBackend.schedule(MINOR).get(0).equals("1:2:3:4:5,09302000,1"));
        waitFor(() -> text(R.id.cycle_time).equals("09:30 - 20:00"));
    }

    @Test
    public void blacklistLoadsAddsAndRemoves() throws Exception {
        AppBackend.addToBlacklist(MINOR, "13900000001");
        click(R.id.minor_blacklist_button);
        final ListView list = view("blackListFramgent", R.id.lv_black);
        waitFor(() -> list.getChildCount() == 1);
        click(R.id.btn_add);
        // The dialog's input is found by searching its decor view depth-first with editText.
        AlertDialog add = (AlertDialog) dialog(AddBlacklistDialog.class).getDialog();
        editText(add.getWindow().getDecorView()).setText("13900000002");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 2);
        // The backend keeps insertion order, with the seeded number first.
        assertEquals(Arrays.asList("13900000001", "13900000002"), AppBackend.blacklist(MINOR));
        // Removing row 0 drops the seeded 13900000001.
        list.getChildAt(0).findViewById(R.id.blacklist_remove).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals(Collections.singletonList("13900000002"), AppBackend.blacklist(MINOR));
    }

    @Test
    public void cancelThenApplyingAgainIsRefusedInTheCoolDown() throws Exception {
        click(R.id.settings_button);
        ((ListView) view("setFragment", R.id.listview)).performItemClick(null, 0, 0);
        idle();
        click(R.id.minor_cancel_button);
        dialog(ConfirmDialogFragment.class).getDialog().findViewById(R.id.btn_process).performClick();
        idle();
        final RecyclerView reasons = view("removeMinorComfirmFragment", R.id.reason_list);
        waitFor(() -> reasons.getChildCount() > 0);
        // The reason row at index 1 is chosen, and the stored order's reason is then "1".
        reasons.getChildAt(1).performClick();
        ((EditText) activity.findViewById(R.id.remark_input)).setText("太贵");
        click(R.id.finish_button);
        // The dialog is checked for before its text is read, since it appears only after the
        // cancel completes.
        waitFor(() -> dialog(ConfirmDialogFragment.class) != null && dialogText(ConfirmDialogFragment.class, R.id.msg).contains("取消成功"));
        assertEquals(0, AppBackend.subNumbers(MAIN).length());
        assertEquals("1", AppBackend.orders(MAIN).getJSONObject(0).getString("reason"));
        dialog(ConfirmDialogFragment.class).getDialog().findViewById(R.id.btn_confirm_cancel).performClick();
        idle();
        // The emptied list tells there is nothing left to cancel; close it and go back to Home.
        dialog(EmptyHintDialog.class).getDialog().findViewById(R.id.btn_confirm_cancel).performClick();
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertEquals("暂无小号", text(R.id.status_text));
        // After the pause, applying again through login_layout gets the rate-limit message, and no
        // product page opens.
        pause();
        click(R.id.login_layout);
        assertEquals("尊敬的用户，您好:您的操作频率过快，请稍后重试", dialogText(ConfirmDialogFragment.class, R.id.msg));
        assertNull(tagged("selectProductFragment"));
        // A later login (as the login page runs it) no longer reaches the closed cancel list.
        LoginTask login = new LoginTask(activity, "tok-1", true);
        login.setCallback((HomeFragment) tagged("mainFragment").getChildFragmentManager().findFragmentByTag("meFragment"));
        login.execute();
        // Only completion is checked: the task must reach FINISHED within the wait.
        waitFor(() -> login.getStatus() == AsyncTask.Status.FINISHED);
    }

    /**
     * Searches depth-first over the view tree and returns the first EditText, or null when there
     * is none.
     */
    static EditText editText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The cast is unchecked: a wrong T fails at the caller's assignment, and a missing tag or
     * fragment view fails with a NullPointerException.
     */
    @SuppressWarnings("unchecked")
    <T extends android.view.View> T view(String tag, int id) {
        return (T) tagged(tag).getView().findViewById(id);
    }
}
