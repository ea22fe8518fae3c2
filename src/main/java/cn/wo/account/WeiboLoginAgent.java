/*
 * Turns a completed Weibo authorization into an account login. The agent owns one listener, and
 * setCallback stores the caller's callback on it. When the listener's onComplete receives the uid
 * and token, it calls UnicomAccount.loginWithWeibo and passes the result code and message on.
 */
package cn.wo.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import weibo.WeiboAuthCallback;
import weiboauth.WeiboException;

public class WeiboLoginAgent {
    private Context context;
    private String appKey;
    private WeiboAuthListener listener = new WeiboAuthListener();

    public WeiboLoginAgent(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    public void setCallback(UnicomAccount.UnicomLoginCallback callback) {
        listener.setCallback(callback);
    }


    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Static nested, so it holds no reference to the agent or its context.
     */
    private static class WeiboAuthListener implements WeiboAuthCallback {
        private UnicomAccount.UnicomLoginCallback callback;

        @Override
        public void onComplete(Bundle bundle) {
            // Bundle.getString returns null for a missing key, and these values go to
            // loginWithWeibo unchanged.
            String uid = bundle.getString("weiboUid");
            String token = bundle.getString("weiboToken");
            UnicomAccount.getInstance().loginWithWeibo(token, uid, new UnicomAccount.UnicomLoginCallback() {
                @Override
                public void onResult(int resultCode, String msg) {
                    // The result is dropped when no callback has been set.
                    if(callback != null) {
                        callback.onResult(resultCode, msg);
                    }
                }
            });
        }

        /**
         * Cancel and errors are ignored, and the caller's callback is not invoked for either.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException error) {
        }

        private void setCallback(UnicomAccount.UnicomLoginCallback callback) {
            this.callback = callback;
        }
    }
}
