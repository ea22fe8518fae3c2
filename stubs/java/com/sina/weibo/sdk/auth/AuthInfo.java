/*
 * Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.AuthInfo (the SDK is not served on Maven
 * Central): the app key and app package an authorization is made for.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;
    private final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.packageName = context.getPackageName();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPackageName() {
        return packageName;
    }
}
