package com.zennelia.chinaunicom.wxh.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import cn.wo.account.BaseWXEntryActivity;

/**
 * The screen WeChat opens in this app (<applicationId>.wxapi.WXEntryActivity) with its answers.
 * Login answers are handled by the account SDK's base; anything else only closes the screen.
 */
public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    protected void onWxReq(BaseReq req) {
        finish();
    }

    @Override
    protected void onWxResp(BaseResp resp) {
        finish();
    }
}
