/*
 * Stand-in for the Weibo SDK's access token (Oauth2AccessToken): uid, token and the time it
 * expires (ms since the epoch).
 */
package weiboauth;

import android.text.TextUtils;

public class WeiboToken {
    private final String uid;
    private final String token;
    private final long expiresTime;

    public WeiboToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }
}
