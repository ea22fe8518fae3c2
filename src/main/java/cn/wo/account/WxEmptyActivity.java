/*
 * Acts as a short-lived screen for wechat login: onCreate registers a local broadcast receiver and
 * sends a SendAuth request with the app id from the shared account instance. The receiver reads
 * code and msg from the result broadcast and ends the activity with setResult, so whoever started
 * it, such as ActivityLauncher, gets the code and the broadcast intent as data. Code 10012 instead
 * parses msg as JSON and opens the bind phone page with uid and randomStr, finishing only after
 * that page reports back. With no app id, the screen shows a toast and stays open with the
 * receiver still registered.
 */
package cn.wo.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogUtils;
import util.ToastUtils;

/**
 * 微信登录过渡界面
 */
public class WxEmptyActivity extends AppCompatActivity {

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("msg");
            // The received intent itself becomes the result data, carrying code and msg as extras.
            intent.putExtra("code", code);
            intent.putExtra("msg", msg);
            if (code == 200) { //成功
                finish(code, intent);
            } else {
                if (code == 10012) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String userId = jsonObject.optString("uid");
                    String randomStr = jsonObject.optString("randomStr");
                    // If either field is empty, the activity neither finishes nor shows anything.
                    if (!TextUtils.isEmpty(randomStr) && !TextUtils.isEmpty(userId)) {
                        LogUtils.info("User_Authentication","WxEmptyActivity---launchBindPhonePage");
                        UnicomAccount.getInstance().launchBindPhonePage(WxEmptyActivity.this, userId, randomStr, new UnicomAccount.UnicomLoginCallback() {
                            @Override
                            public void onResult(int resultCode, String msg) {
                                if (resultCode == 200) {
                                    // The result code comes from the bind page, but the data is
                                    // still the broadcast intent with code 10012 and the original
                                    // msg.
                                    finish(resultCode, intent);
                                } else {
                                    finish(resultCode, intent);
                                }
                            }
                        });
                    }
                } else {
                    // Finishes first and then toasts msg using this activity as the context.
                    finish(code, intent);
                    ToastUtils.show(WxEmptyActivity.this, msg);
                }
            }
        }
    };

    /**
     * Overload that sets the result before calling the framework's finish.
     */
    private void finish(int code, Intent intent) {
        setResult(code, intent);
        WxEmptyActivity.this.finish();
    }

    private void registerLoginBroadcast() {
        IntentFilter intentFilter = new IntentFilter("cn.wo.account.LOGIN_RESULT");
        // Only broadcasts sent through LocalBroadcastManager in this process with this action
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }


    private void unRegisterLoginBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);
        registerLoginBroadcast();
        String appId = UnicomAccount.getInstance().getWxAppId();
        if(TextUtils.isEmpty(appId)){
            ToastUtils.show(this,"敬请期待...");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, false);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, which also happens when no app id is set.
        unRegisterLoginBroadcast();
    }

}
