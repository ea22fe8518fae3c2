/*
 * Receives WeChat SDK callbacks: it builds an IWXAPI with the app id from UnicomAccount and hands
 * both the launch intent and any new intent to handleIntent with itself as the handler. A login
 * response that arrives while UnicomAccount's WeChat-login flag is set is handled here; denial,
 * cancellation or a returned code exchanged for an access token is broadcast locally before the
 * activity closes. Requests and all other responses go to the subclass through onWxReq and
 * onWxResp.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import login.LoginFlowManager;

public abstract class BaseWXEntryActivity extends Activity implements
        IWXAPIEventHandler {

    protected IWXAPI api;
    /**
     * The activity itself, used as the context for LocalBroadcastManager.
     */
    protected BaseWXEntryActivity mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        api = WXAPIFactory.createWXAPI(this, UnicomAccount.getInstance().getWxAppId(), false);

        // Exceptions from handling the launch intent are printed and swallowed, and the activity
        // stays open.
        try {
            Intent intent = getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        onWxReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // The isWeChatLogin flag is cleared by the auth response, so any other or later response
        // goes to onWxResp.
        if (UnicomAccount.getInstance().isWeChatLogin() && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // The flag is cleared before the error code is examined, so it is cleared for denial
            // and cancellation too.
            UnicomAccount.getInstance().setWeChatLogin(false);
        } else {
            onWxResp(resp);
            return;
        }

        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        // Denial and cancellation each broadcast their own fixed code with a short
                        // message, then close.
                        sendLoginResult(10013, "用户拒绝");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        sendLoginResult(10014, "用户取消");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        String code = ((SendAuth.Resp) resp).code;
                        // The activity stays open until the token exchange answers; its errCode
                        // and data are broadcast, and then the login flow state is cleared.
                        UnicomAccount.getInstance().getWechatAccessToken(code, new UnicomAccount.UnicomGroupCallback() {
                            @Override
                            public void onResult(int errCode, String data) {
                                sendLoginResult(errCode, data);
                                finish();
                                // 清除本次登录流程信息
                                LoginFlowManager.getInstance().complete();
                            }
                        });
                        break;
                    // Any other error code closes the activity without broadcasting, so receivers
                    // get no result.
                    default:
                        finish();
                        break;
                }
                break;
            default:
                onWxResp(resp);
                break;
        }
    }

    /**
     * Broadcasts action "cn.wo.account.LOGIN_RESULT" with extras "code" and "msg" through
     * LocalBroadcastManager.
     */
    private void sendLoginResult(int code, String msg) {
        Intent intent = new Intent();
        intent.setAction("cn.wo.account.LOGIN_RESULT");
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);

        // A local broadcast reaches only receivers registered inside this app's process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    protected abstract void onWxReq(BaseReq req);

    protected abstract void onWxResp(BaseResp resp);
}
