/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.Tencent. There is no QQ app to ask, so login
 * plays its part: it grants the authorization at once and hands the listener, on the main thread,
 * the openid of this app and device (a digest of app id, package and Android id, the same on every
 * login) and a fresh access token, as the QQ app's reply would carry them.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

public class Tencent {
    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject reply = new JSONObject();
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            reply.put("ret", 0);
            reply.put("openid", md5Hex(appId + ":" + context.getPackageName() + ":" + androidId).toUpperCase());
            reply.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            reply.put("expires_in", 7776000);
            reply.put("scope", scope);
        } catch (Exception e) {
            listener.onError(new UiError(-1, "authorization failed", String.valueOf(e)));
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(reply);
            }
        });
        return 0;
    }

    /**
     * Results come straight from login, so no activity result is waited for.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
