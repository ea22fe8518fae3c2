package app.login.ui;

import android.content.Context;

import sdk.core.AuthManager;

/**
 * Entry point of the one-key login for the account SDK, over AuthManager: init with the carrier
 * app id and secret (from the login config), prefetch the number, show the authorization page,
 * add views to it and close it. Results are JSON {resultCode, resultMsg, resultData,
 * operatorType}.
 */
public class DialogManager {
    /**
     * Business type of a login prefetch.
     */
    private static final int BUSINESS_LOGIN = 1;
    private static volatile DialogManager instance;

    private Context context;
    private String appId;

    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String appId, String appSecret) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public void preGetNumber(int timeoutMs, LoginResultCallback callback) {
        AuthManager.getInstance().requestMobile(context, BUSINESS_LOGIN, timeoutMs, appId, callback);
    }

    public void loginAuth(LoginUiConfig uiConfig, LoginResultCallback callback) {
        AuthManager.getInstance().login(context, null, uiConfig, callback);
    }

    public void addCustomView(String key, LoginViewBinding binding) {
        AuthManager.getInstance().registerHandler(context, key, binding);
    }

    public void setUiListener(LoginUiListener listener) {
        AuthManager.getInstance().setMobileListener(listener);
    }

    /**
     * Closes the authorization page and drops the login callback.
     */
    public void quitAuth() {
        AuthManager.getInstance().release(context);
    }

    public void dismiss() {
        quitAuth();
    }
}
