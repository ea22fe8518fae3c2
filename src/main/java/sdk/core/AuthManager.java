/*
 * Keeps process-wide login state in a lazily created singleton: the UI config, view bindings keyed
 * by string, UI listeners and a static result callback. login checks OperatorInfo's prefetch
 * state, stores the callback and UI config, then starts LoginActivity. requestMobile answers
 * either from a cached prefetch result or through NumberPrefetcher. Results built here reach the
 * caller as JSON strings passed to LoginResultCallback.onResult. Exceptions are caught and printed
 * rather than thrown, so a failure can end without any callback.
 */
package sdk.core;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.ActivityOptionsCompat;

import com.unicom.xiaowo.account.shield.ui.LoginActivity;

import app.login.ui.AuthConfig;
import app.login.ui.LoginResultCallback;
import app.login.ui.LoginUiConfig;
import app.login.ui.LoginUiListener;
import app.login.ui.LoginViewBinding;

import androidx.core.content.ContextCompat;

import util.ErrorReporter;
import util.ExitManager;
import util.HashUtils;
import util.LogTags;
import util.LogUtils;
import util.OperatorInfo;
import util.ResourceUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class AuthManager {

    private AuthConfig authConfig;
    private LoginUiConfig uiConfig = null;
    /**
     * View bindings keyed by a non-empty string; registering the same key again replaces the
     * earlier binding.
     */
    private HashMap<String, LoginViewBinding> handlers = new HashMap<>();
    private int state = 0;
    private LoginUiListener mobileListener = null;
    private LoginUiListener accessCodeListener = null;
    private LoginUiListener prefetchListener = null;
    /**
     * Static, so it is shared process-wide even though it is written through the instance method
     * setLoginCallback; release sets it back to null.
     */
    private static LoginResultCallback loginCallback = null;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile AuthManager instance = null;
    private AuthManager(){}

    public static AuthManager getInstance(){
        if(instance == null){
            synchronized (AuthManager.class){
                if(instance == null){
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * The login callback is cleared before any exit callback runs. ExitManager is reset only when
     * an exit callback was registered, so onExit fires at most once per registration.
     */
    public void release(Context context){
        try {
            AuthManager.getInstance().setLoginCallback(null);
            if(ExitManager.getInstance().getExitCallback() != null){
                ExitManager.getInstance().getExitCallback().onExit();
                ExitManager.getInstance().reset();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Precondition order matters: a missing UI config only logs and never calls back. A missing
     * prefetch is reported as 10001 and an expired one as 10007. The callback and UI config are
     * stored only after all three checks pass.
     */
    public void login(Context context, AuthConfig authConfig, LoginUiConfig uiConfig, LoginResultCallback callback){
        if(uiConfig == null){
            LogUtils.log(LogTags.TAG, "请先配置授权页UI");
            return;
        }
        if(!OperatorInfo.isPrefetched()){
            callbackError(callback, 10001, "请执行预取号");
            return;
        }
        if(OperatorInfo.isPrefetchExpired()){
            callbackError(callback, 10007, "预取号过期");
            return;
        }
        setLoginCallback(callback);
        this.uiConfig = uiConfig;
        try{
            Intent intent = new Intent(context, LoginActivity.class);
            // Needed because the caller may pass a non-Activity context, such as the application
            // context, which Android only lets start an activity in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String enterAnim = uiConfig.getStartEnterAnim();
            String exitAnim = uiConfig.getStartExitAnim();
            // Custom animations are used only when both names are non-empty; the names are turned
            // into resource ids by ResourceUtil.getAnim. Otherwise the activity starts with the
            // default transition.
            if ((!TextUtils.isEmpty(enterAnim)) && (!TextUtils.isEmpty(exitAnim))) {
                ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(
                        context,
                        ResourceUtil.getAnim(context, enterAnim),
                        ResourceUtil.getAnim(context, exitAnim)
                );
                ContextCompat.startActivity(context, intent, options.toBundle());
            } else {
                context.startActivity(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The cached path returns synchronously. The fetch path hands the callback the exact JSON
     * produced by NumberPrefetcher.
     */
    public void requestMobile(Context context, int business, int timeout, String appName, final LoginResultCallback callback){
        /**
         * 有缓存的预取号结果时直接返回
         */
        do{
            JSONObject prefetch = OperatorInfo.getPrefetchResult(context);
            // The cache is used only when timeout is exactly 1 and a prefetch result exists; for
            // example, timeout 5000 always triggers a new fetch.
            if(timeout != 1 || prefetch == null){
                break;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("resultCode", 0);
                json.put("resultMsg", "调用成功");
                String accessCode = prefetch.optString("accessCode");
                String mobile = prefetch.optString("mobile");
                long expires = prefetch.optLong("expires");
                String operatorType = prefetch.optString("operatorType");
                // Copies the cached values back into OperatorInfo and stamps the fetch time with
                // the current time.
                OperatorInfo.setAccessCode(accessCode);
                OperatorInfo.setMobile(mobile);
                OperatorInfo.setExpires(expires);
                OperatorInfo.setFetchTime(System.currentTimeMillis());
                OperatorInfo.setOperatorType(operatorType);
                JSONObject resultData = new JSONObject();
                // mobile and expires are always returned; accessCode is added only when appName is
                // non-empty.
                if (TextUtils.isEmpty(appName)) {
                    resultData.put("mobile", mobile);
                    resultData.put("expires", expires);
                } else {
                    resultData.put("mobile", mobile);
                    resultData.put("expires", expires);
                    resultData.put("accessCode", accessCode);
                }
                // msgId is the hash of the current millisecond time written as a decimal string.
                resultData.put("msgId", HashUtils.hash(("" + System.currentTimeMillis()).getBytes()));
                json.put("resultData", resultData);
                json.put("operatorType", operatorType);
                callback.onResult(json.toString());
                OperatorInfo.persist(context);
            }catch (Exception e){
                e.printStackTrace();
                break;
            }
            return;
        }while(false);

        /**
         * 无可用缓存时重新取号
         */
        new NumberPrefetcher().fetchToken(context, business, timeout, appName, new NumberPrefetcher.TokenCallback() {
            @Override
            public void onResult(String resultJson) {
                try {
                    JSONObject resultObj = new JSONObject(resultJson);
                    int resultCode = resultObj.optInt("resultCode");
                    String resultMsg = resultObj.optString("resultMsg");
                    // Codes from 10000 to 10099 are reported. For 10000 the message sent to
                    // ErrorReporter is replaced by OperatorInfo's timeout message, or by a fixed
                    // fallback when that is null. The JSON forwarded to the callback is left
                    // unchanged.
                    if(resultCode >= 10000 && resultCode <= 10099){
                        if(resultCode == 10000){
                            resultMsg = OperatorInfo.getTimeoutMessage();
                            if(resultMsg == null){
                                resultMsg = "请求超时";
                            }
                        }
                        ErrorReporter.report(resultCode + "", resultMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing fails, so the caller always receives the raw result.
                callback.onResult(resultJson);
            }
        });
    }

    public void registerHandler(Context ctx, String key, LoginViewBinding handler){
        try {
            // Empty keys and null handlers are ignored silently.
            if(TextUtils.isEmpty(key) || handler == null){
                return;
            }
            if(handlers == null){
                handlers = new HashMap<>();
            }
            handlers.put(key, handler);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * resultData and traceId are sent as empty strings. A null callback makes onResult throw a
     * NullPointerException, which is caught and printed.
     */
    private void callbackError(LoginResultCallback callback, int resultCode, String resultMsg){
        try {
            JSONObject json = new JSONObject();
            json.put("resultCode", resultCode);
            json.put("resultMsg", resultMsg);
            json.put("resultData", "");
            json.put("traceId", "");
            json.put("operatorType", OperatorInfo.getOperatorType());
            callback.onResult(json.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setPrefetchListener(LoginUiListener prefetchListener){
        this.prefetchListener = prefetchListener;
    }

    public void setLoginCallback(LoginResultCallback callback){
        loginCallback = callback;
    }

    public LoginUiListener getPrefetchListener(){
        return prefetchListener;
    }

    public LoginUiListener getAccessCodeListener(){
        return accessCodeListener;
    }

    public void setMobileListener(LoginUiListener listener){
        mobileListener = listener;
    }

    public LoginUiListener getMobileListener(){
        return mobileListener;
    }

    public AuthConfig getAuthConfig(){
        return authConfig;
    }

    /**
     * Builds a default config on first use; after a successful login check, this returns the
     * config passed to login instead.
     */
    public LoginUiConfig getUiConfig(){
        if(uiConfig == null){
            uiConfig = new LoginUiConfig.LoginUiConfigBuilder().build();
        }
        return uiConfig;
    }

    public LoginResultCallback getLoginCallback(){
        return loginCallback;
    }

    /**
     * Returns the live map, so callers can change the stored bindings directly.
     */
    public HashMap<String, LoginViewBinding> getHandlers(){
        return handlers;
    }

    public void clearHandlers(){
        if(handlers != null){
            handlers.clear();
        }
    }
}
