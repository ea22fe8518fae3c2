/*
 * Runs QQ login through the Tencent SDK and turns its result into an account login. login stores
 * the caller's callback on the one shared listener and starts authorization. The hosting Activity
 * must then forward onActivityResult to handleActivityResult, which hands login results to the SDK
 * with that same listener. On success the listener passes the openid and access token to
 * UnicomAccount.loginWithQQ and relays its result code and message to the callback.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.connect.common.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import util.LogTags;
import util.LogUtils;

public class QqLoginAgent {
    private Context context;
    private Tencent tencent;
    private String appId;
    private static final String TAG = "QQLoginAgent";
    /**
     * One listener serves every login, so each login call replaces the callback set by the
     * previous one.
     */
    private QqLoginListener listener = new QqLoginListener();

    public QqLoginAgent(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        tencent = Tencent.createInstance(appId, context);
    }

    public void login(Activity activity, UnicomAccount.UnicomLoginCallback callback) {
        listener.setCallback(callback);
        if (tencent != null) {
            // Nothing starts if createInstance returned null, and the callback set above is then
            // never called.
            tencent.login(activity, "get_simple_userinfo", listener);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so results meant for other activities do not reach the
        // QQ listener.
        if (requestCode == Constants.REQUEST_LOGIN // 登录操作
                || requestCode == Constants.REQUEST_APPBAR) { // 应用内调用登录
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * Non-static inner class, so it can use the agent's context for the preferences write.
     */
    public class QqLoginListener implements IUiListener{

        private UnicomAccount.UnicomLoginCallback callback;
        @Override
        public void onComplete(Object object) {
            JSONObject json = (JSONObject) object;
            // optString yields "" when openid or access_token is absent, so loginWithQQ still runs
            // with empty values.
            String openid = json.optString("openid");
            String token = json.optString("access_token");
            LogUtils.log(LogTags.TAG, "openid: " + openid);
            UnicomAccount.getInstance().loginWithQQ(token, openid, new UnicomAccount.UnicomLoginCallback() {
                @Override
                public void onResult(int resultCode, String msg) {
                    if(callback != null) {
                        callback.onResult(resultCode, msg);
                        // The message is saved under "msg" in the "isQQ" preferences only after
                        // the callback has run, and only when a callback is set.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isQQ", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("msg", msg);
                        editor.commit();
                    }
                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            // Errors are only logged; the caller's callback is not invoked.
            LogUtils.log(LogTags.TAG,"onError");
        }

        @Override
        public void onCancel() {
            LogUtils.log(LogTags.TAG,"onCancel   SSh");
            // Reports code 11101 with a cancel message; login must have set the callback before
            // the SDK reports a cancel.
            callback.onResult(11101, "授权登录已取消");
        }

        private void setCallback(UnicomAccount.UnicomLoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onWarning(int i) {

        }
    }
}
