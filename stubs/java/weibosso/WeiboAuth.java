/*
 * Stand-in for the Weibo SDK's SSO handler (SsoHandler). There is no Weibo app to ask, so
 * authorize plays its part: with an installed AuthInfo it grants the authorization at once and
 * hands the listener, on the main thread, the uid of this app and device (a digest of app key,
 * package and Android id, the same on every authorization) and a fresh token valid for 30 days.
 */
package weibosso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.AuthInfo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import app.signature.WeiboSdkInitializer;
import weiboauth.WeiboAuthListener;
import weiboauth.WeiboException;
import weiboauth.WeiboToken;

public class WeiboAuth {
    private static final long VALIDITY_MS = 30L * 24 * 60 * 60 * 1000;
    private final Activity activity;

    public WeiboAuth(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        AuthInfo authInfo = WeiboSdkInitializer.getAuthInfo();
        if (authInfo == null) {
            listener.onFailure(new WeiboException("Weibo SDK is not installed"));
            return;
        }
        final WeiboToken token;
        try {
            String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (authInfo.getAppKey() + ":" + authInfo.getPackageName() + ":" + androidId).getBytes("UTF-8"));
            String uid = new BigInteger(1, digest).mod(BigInteger.TEN.pow(10)).toString();
            token = new WeiboToken(uid, UUID.randomUUID().toString().replace("-", ""),
                    System.currentTimeMillis() + VALIDITY_MS);
        } catch (Exception e) {
            listener.onFailure(new WeiboException(String.valueOf(e)));
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(token);
            }
        });
    }

    /**
     * Results come straight from authorize, so no activity result is waited for.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
