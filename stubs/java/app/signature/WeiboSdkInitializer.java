/*
 * Stand-in for the Weibo SDK's install step (WbSdk.install): keeps the AuthInfo the following
 * authorizations are made for.
 */
package app.signature;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WeiboSdkInitializer {
    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
