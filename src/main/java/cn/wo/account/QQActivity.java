/*
 * Runs a third-party login through either QQ or Weibo and turns its outcome into this activity's
 * result. The "login" intent extra picks the provider. onCreate registers a local broadcast
 * receiver before starting the login. The login callback rebroadcasts its code and message to that
 * receiver, which finishes the activity in a way that depends on the code. onActivityResult hands
 * the SDK's returned result to UnicomAccount, using the Weibo request code to pick the handler,
 * and onDestroy unregisters the receiver.
 */
package cn.wo.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;

import login.LoginFlowManager;
import util.LogTags;
import util.LogUtils;
import util.ToastUtils;

public class QQActivity extends AppCompatActivity {

    /**
     * Read from the "login" extra in getData; 0 (also the default when the extra is absent)
     * selects QQ, and any other value selects Weibo.
     */
    public int loginWay;
    public String TAG = "QQActivity";
    /**
     * onActivityResult compares the request code against this value; a match goes to the Weibo
     * handler, and every other request code goes to the QQ handler.
     */
    public static final int MICROBLOG_CODE = 32973;//微博sso登录的请求码


    /**
     * Sets the result code before finishing so the caller's onActivityResult receives the login
     * code, for example 200 on success or 11101.
     */
    private void finish(int code) {
        setResult(code);
        finish();
    }

    private void getData() {
        loginWay = getIntent().getIntExtra("login", 0);
    }

    /**
     * Handles the login outcome by code. 200 finishes with result 200 and notifies
     * LoginFlowManager. 10012 opens the bind-phone page. 11101 shows the message and finishes with
     * result 11101. Any other code shows the message and finishes without setting a result.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("msg");
            if (code == 200) {  // 登录成功
                finish(code);
                LoginFlowManager.getInstance().onLoginSuccess();
            } else if (code == 10012) { // 跳绑定手机号页面
                try {
                    // For code 10012 the message must be a JSON object; if parsing fails the
                    // exception is only printed and the activity stays open with no result.
                    JSONObject object = new JSONObject(msg);
                    String bindToken = object.optString("uid");
                    String quickAuthToken = object.optString("randomStr");
                    // Both the "uid" and "randomStr" values must be non-empty; if either is
                    // missing nothing is launched and the activity stays open.
                    if (!TextUtils.isEmpty(quickAuthToken) && !TextUtils.isEmpty(bindToken)) {
                        UnicomAccount.getInstance().launchBindPhonePage(QQActivity.this, bindToken, quickAuthToken, new UnicomAccount.UnicomLoginCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                // Only a 200 from the bind-phone page finishes this activity; any
                                // other code leaves it open.
                                if (code == 200) {
                                    finish(code);
                                    LoginFlowManager.getInstance().onLoginSuccess();
                                }
                            }});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (code == 11101) {
                ToastUtils.show(QQActivity.this, msg);
                finish(11101);
            } else {
                ToastUtils.show(QQActivity.this, msg);
                finish();
            }
        }
    };

    /**
     * 注册广播，回调登录的结果
     */
    private void registerLoginBroadcast() {
        // The action string must match the one used in sendLoginResult, or the receiver never sees
        // the login outcome.
        IntentFilter filter = new IntentFilter("cn.wo.account.LOGIN_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Both login callbacks send their result through this local broadcast instead of acting on it
     * directly, so every outcome is handled in one place by mReceiver.
     */
    private void sendLoginResult(int code, String msg) {
        Intent toSelf = new Intent();
        toSelf.setAction("cn.wo.account.LOGIN_RESULT");
        toSelf.putExtra("code", code);
        toSelf.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(QQActivity.this).sendBroadcast(toSelf);
        LogUtils.d(LogTags.TAG, "sendLoginResult");
    }

    private void unRegisterLoginBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the Weibo SSO request the result goes to the Weibo handler; a null data intent
        // finishes the activity without calling setResult.
        if (requestCode == MICROBLOG_CODE) {
            UnicomAccount.getInstance().handleWeiboResult(requestCode, resultCode, data);
            LogUtils.d(LogTags.TAG, "SO 授权回调" + requestCode + "----" + resultCode + "----" + data);
            if (data == null) {
                finish();
            }
        } else {
            UnicomAccount.getInstance().handleQqResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq);
        // Registered before the login starts so a callback that broadcasts early still reaches the
        // receiver.
        registerLoginBroadcast();
        getData();
        LogUtils.d(LogTags.TAG, "onCreate");
        if (loginWay == 0) {
            if (UnicomLoginActivity.isQQClientAvailable(this)) {
                UnicomAccount.getInstance().startQqLogin(this, new UnicomAccount.UnicomLoginCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        sendLoginResult(code, message);
                    }
                });
            } else {
                // When QQ is not installed only a toast is shown; the activity stays open and sets
                // no result.
                ToastUtils.show(QQActivity.this, "当前手机没有安装QQ无法使用QQ登录");
            }
        } else {
            if (UnicomLoginActivity.isWeiboInstalled(this)){
                UnicomAccount.getInstance().startWeiboLogin(this,UnicomLoginActivity.handler, new UnicomAccount.UnicomLoginCallback() {
                    @Override
                    public void onResult(int code, String message) {
                        // The Weibo outcome is also saved to the "isWb" preferences under "msg"
                        // and "code" with a synchronous commit before it is broadcast.
                        SharedPreferences.Editor editor = getSharedPreferences("isWb", Context.MODE_PRIVATE).edit();
                        editor.putString("msg",message);
                        editor.putInt("code",code);
                        editor.commit();
                        LogUtils.d(LogTags.TAG,"WB..."+message);
                        sendLoginResult(code,message);
                    }
                });
            }else {
                ToastUtils.show(QQActivity.this, "当前手机没有安装微博无法使用微博登录");
            }


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate, so the receiver exists for the
        // activity's lifetime.
        unRegisterLoginBroadcast();
        LogUtils.d(LogTags.TAG, "onDestroy");
    }

}
