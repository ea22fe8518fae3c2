package sdk.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import util.OperatorInfo;

/**
 * The carrier number prefetch: asks the carrier's gateway for the masked number of this phone's
 * SIM and an access code for it, keeps them in OperatorInfo, and answers the callback on the main
 * thread with {resultCode, resultMsg, resultData{mobile, expires[, accessCode]}, operatorType}
 * (the access code only when appName is set). The gateway knows the number from the mobile
 * network; here the SIM's own number is sent along as that network identity.
 */
public class NumberPrefetcher {
    static final String PREFETCH_URL = "https://opencloud.wostore.cn/openapi/netauth/prefetch";

    public interface TokenCallback {
        void onResult(String json);
    }

    public void fetchToken(final Context context, final int business, final int timeout, final String appName,
                           TokenCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final TokenResultSender sender = new TokenResultSender(callback);
        if (context == null) {
            sender.sendFailure(10001, "请先初始化");
            return;
        }
        final String msisdn = getSimNumber(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code;
                final String msg;
                String resultData = null;
                try {
                    JSONObject reply = new JSONObject(get(Uri.parse(PREFETCH_URL).buildUpon()
                            .appendQueryParameter("appId", appName == null ? "" : appName)
                            .appendQueryParameter("business", String.valueOf(business))
                            .appendQueryParameter("msisdn", msisdn)
                            .build().toString(), timeout));
                    code = reply.optInt("resultCode", 10002);
                    msg = reply.optString("resultMsg");
                    if (code == 0) {
                        JSONObject data = reply.getJSONObject("resultData");
                        OperatorInfo.setAccessCode(data.optString("accessCode"));
                        OperatorInfo.setMobile(data.optString("mobile"));
                        OperatorInfo.setExpires(data.optLong("expires"));
                        OperatorInfo.setFetchTime(System.currentTimeMillis());
                        OperatorInfo.setOperatorType(reply.optString("operatorType"));
                        OperatorInfo.persist(context);
                        JSONObject result = new JSONObject();
                        result.put("mobile", data.optString("mobile"));
                        result.put("expires", data.optLong("expires"));
                        if (!TextUtils.isEmpty(appName)) {
                            result.put("accessCode", data.optString("accessCode"));
                        }
                        resultData = result.toString();
                    }
                } catch (SocketTimeoutException e) {
                    post(mainHandler, sender, 10000, "请求超时", null);
                    return;
                } catch (Exception e) {
                    post(mainHandler, sender, 10002, "取号失败: " + e.getMessage(), null);
                    return;
                }
                post(mainHandler, sender, code, msg, resultData);
            }
        }).start();
    }

    private static void post(Handler handler, final TokenResultSender sender, final int code, final String msg,
                             final String resultData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    sender.sendSuccess(msg, resultData);
                } else {
                    sender.sendFailure(code, msg);
                }
            }
        });
    }

    private static String getSimNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String get(String url, int timeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while (in != null && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
