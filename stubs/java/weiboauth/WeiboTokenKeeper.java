/*
 * Stand-in for the Weibo SDK's token store (AccessTokenKeeper): keeps the last token in
 * preferences.
 */
package weiboauth;

import android.content.Context;

public class WeiboTokenKeeper {
    private static final String PREFS_NAME = "com_weibo_sdk_android";

    public static void writeToken(Context context, WeiboToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }
}
