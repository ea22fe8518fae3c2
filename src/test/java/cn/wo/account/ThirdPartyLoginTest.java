/*
 * Covers social logins of accounts the server does not know yet, which must end in phone binding.
 * WeChat is started from the login page and its answer is fed back as an intent to
 * WXEntryActivity, which then opens BindPhoneActivity over the still-open login page. Weibo goes
 * through loginWithWeibo directly, and its callback must fire exactly once with 10012.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zennelia.chinaunicom.wxh.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** WeChat login from the login page; WeChat answers to the app's WXEntryActivity. */
public class ThirdPartyLoginTest extends Jobs {
    @Test
    public void wechatLoginOfANewAccountOpensPhoneBinding() throws Exception {
        Activity caller = caller();
        // With the WeChat package installed, the wechat button is expected to start an activity in
        // that package.
        install("com.tencent.mm");
        UnicomAccount.getInstance().launchUnicomLoginPage(caller, (code, msg) -> { });
        UnicomLoginActivity page = opened(UnicomLoginActivity.class);
        page.findViewById(R.id.ll_checkbox).performClick();
        page.findViewById(R.id.ll_wechat).performClick();
        assertEquals("com.tencent.mm", shadowOf(caller.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        // The answer is a SendAuth.Resp carrying an auth code, serialized into the Bundle that
        // becomes the intent's extras.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wechat-auth-code";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // Besides the response, the extras name the sending package and carry a token key and a
        // checksum computed for that package.
        Intent intent = new Intent(caller, WXEntryActivity.class).putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(null, 0, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        await(entry::isFinishing);
        BindPhoneActivity bind = opened(BindPhoneActivity.class);
        // The binding page needs a non-empty randomStr from the server's answer to the WeChat
        // code.
        assertFalse(bind.getIntent().getStringExtra("randomStr").isEmpty());
        // The login page stays open underneath, so the user can return to it from binding.
        assertFalse(page.isFinishing());
    }

    @Test
    public void weiboLoginOfANewAccountAnswersOnceToBindPhone() throws Exception {
        caller();
        List<Integer> codes = new ArrayList<>();
        UnicomAccount.getInstance().loginWithWeibo("weibo-token", "weibo-uid", (code, msg) -> codes.add(code));
        await(() -> !codes.isEmpty());
        // Runs any pending main-thread work after the first callback, so a second delivery would
        // show up in the list before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(10012), codes);
    }
}
