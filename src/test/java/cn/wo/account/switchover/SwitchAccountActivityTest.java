package cn.wo.account.switchover;

import static cn.wo.account.AccountSteps.await;
import static cn.wo.account.AccountSteps.init;
import static cn.wo.account.AccountSteps.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.wo.account.AccountSteps;
import cn.wo.account.R;
import cn.wo.account.UnicomAccount;
import cn.wo.account.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountActivityTest {
    @ClassRule
    public static final ExternalResource SERVER = AccountSteps.SERVER;

    static TextView phone(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.switch_phone);
    }

    @Test
    public void removesOneSavedAccountAndSwitchesToAnother() throws InterruptedException {
        init();
        login("18600000001");
        login("18600000002");
        login("18600000003");
        login("18600000003");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] result = {-1};
        UnicomAccount.getInstance().launchSwitchAccount(host, (code, msg) -> result[0] = code);
        Intent started = shadowOf(host).getNextStartedActivity();
        SwitchAccountActivity page = Robolectric.buildActivity(SwitchAccountActivity.class, started).setup().get();
        RecyclerView list = page.findViewById(R.id.switch_recycler);
        await(() -> list.getChildCount() == 3);
        assertEquals("186****0003", phone(list, 0).getText().toString());

        page.findViewById(R.id.swtich_edit).performClick();
        await(() -> list.getChildAt(1).findViewById(R.id.switch_dele).isShown());
        list.getChildAt(1).findViewById(R.id.switch_dele).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_cancel).performClick();
        await(() -> list.getChildCount() == 2);
        assertEquals("186****0001", phone(list, 1).getText().toString());

        phone(list, 1).performClick();
        await(page::isFinishing);
        shadowOf(host).receiveResult(started, shadowOf(page).getResultCode(), null);
        assertEquals(200, result[0]);
        await(() -> "18600000001".equals(UserInfo.obtain(host).getMobile()));
    }
}
