/*
 * Holds an access token, a refresh token and a lifetime, and persists them through AccountPrefs.
 * fromJson builds a token from a server reply, and save stores it together with the current time.
 * load rebuilds a token and keeps the context, so isExpired can compare the lifetime with the time
 * elapsed since the last save. clear removes the token fields but leaves the save time stored.
 */
package cn.wo.account;

import android.content.Context;

import org.json.JSONObject;

/**
 *  accessToken相关信息
 */

public class TokenInfo {
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    /** 单次保存的时间 */
    private static final String KEY_SAVE_TOKEN_TIME = "save_token_time";

    private String accessToken;
    /**
     * A duration in milliseconds, not a clock time; setExpiresIn fills it from seconds.
     */
    private long expiresTime;
    private String refreshToken;
    /**
     * Set only by load, so isExpired needs a token obtained from load.
     */
    private Context context;

    /**
     * 从SharePreference里加载AccessTokenKeeper
     */
    public static TokenInfo load(Context context) {
        TokenInfo token = new TokenInfo();

        // Missing keys give "" for the tokens and 0 for the lifetime.
        token.accessToken = AccountPrefs.getString(context, KEY_ACCESS_TOKEN);
        token.expiresTime = AccountPrefs.getLong(context, KEY_EXPIRES_TIME, 0);
        token.refreshToken = AccountPrefs.getString(context, KEY_REFRESH_TOKEN);
        token.context = context;
        return token;
    }

    /**
     * 清除SharePreference里的AccessTokenKeeper
     */
    public static void clear(Context context) {
        // The save time key is not removed here; the next save overwrites it.
        AccountPrefs.remove(context, KEY_ACCESS_TOKEN);
        AccountPrefs.remove(context, KEY_EXPIRES_TIME);
        AccountPrefs.remove(context, KEY_REFRESH_TOKEN);
    }

    /**
     * 保存AccessTokenKeeper
     *
     * @param context context
     */
    public void save(Context context) {
        AccountPrefs.putString(context, KEY_ACCESS_TOKEN, accessToken);
        AccountPrefs.putLong(context, KEY_EXPIRES_TIME, expiresTime);
        AccountPrefs.putString(context, KEY_REFRESH_TOKEN, refreshToken);
        // Written last, after the token fields, so isExpired measures elapsed time from this save.
        AccountPrefs.putLong(context, KEY_SAVE_TOKEN_TIME, System.currentTimeMillis());
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * 用于判断令牌是否过期的接口
     */
    public boolean isExpired() {
        // With no saved time the default is now, so the elapsed time is about 0, and the token
        // counts as expired only when expiresTime is 0 or less, as after clear followed by load.
        long saveTime = AccountPrefs.getLong(context, KEY_SAVE_TOKEN_TIME, System.currentTimeMillis());
        // expiresTime is compared with the milliseconds elapsed since save. For expires_in 7200,
        // expiresTime is 7,200,000. The token expires once more than that many milliseconds have
        // passed since save.
        return expiresTime <= (System.currentTimeMillis() - saveTime);
    }

    public static TokenInfo fromJson(JSONObject json) {
        TokenInfo info = new TokenInfo();
        // Missing fields give "" tokens and a lifetime of 0, which isExpired treats as already
        // expired.
        info.accessToken = json.optString(KEY_ACCESS_TOKEN, "");
        info.setExpiresIn(json.optLong("expires_in", 0));
        info.refreshToken = json.optString(KEY_REFRESH_TOKEN, "");
        return info;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public static long computeExpiresTime(long expiresIn) {
        // Converts seconds to milliseconds; 3600 gives 3,600,000.
        return expiresIn * 1000;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresTime = computeExpiresTime(expiresIn);
    }

}
