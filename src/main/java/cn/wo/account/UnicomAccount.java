/*
 * Client-side account service that wraps the HTTP endpoints under baseUrl for login (SMS,
 * password, operator one-key, WeChat, QQ, Weibo, guest), registration, password reset, phone
 * binding, profile edits, points, feedback, crash reports and log upload, and opens the login and
 * account screens. UnicomAccount is one process-wide object, and init must run first because it
 * stores the application context, builds baseUrl, creates loginConfig, starts the remote
 * login-config query and opens the local account database. Successful logins persist UserInfo and
 * TokenInfo through their save methods, and later calls read the session back through
 * getAccessToken or TokenInfo.load. Several login paths also record the account in a local user
 * table that account switching reads. Raw response bodies are kept in lastResponse, which the
 * screen-launch helpers hand to their callbacks when the launched activity returns.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.wo.account.ActivityLauncher.ActivityResultListener;
import cn.wo.account.b.CrashHandler;
import cn.wo.account.feedback.FeedBackActivity;
import cn.wo.account.switchover.AccountDbHelper;
import cn.wo.account.switchover.SwitchAccountActivity;
import cn.wo.account.switchover.SwitchInfo;

import com.example.punch.EncryptUtils;
import com.sina.weibo.sdk.auth.AuthInfo;

import crypto.AesUtils;
import crypto.RsaEncryptor;
import crypto.SignUtils;
import http.HttpRequest;
import http.ResponseListener;
import http.SslProvider;
import app.login.ui.DialogManager;
import app.login.ui.LoginResultCallback;
import util.DeviceInfo;
import util.LogTags;
import util.LogUtils;
import util.SimInfoUtils;
import util.ToastUtils;
import weiboauth.WeiboAuthListener;
import weiboauth.WeiboException;
import weiboauth.WeiboToken;
import weiboauth.WeiboTokenKeeper;
import app.signature.WeiboSdkInitializer;
import weibosso.WeiboAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor and the instance created at class load mean every caller shares one set
 * of fields. State such as lastResponse, accessToken and the login flags is therefore visible to
 * every flow at once. Most methods dereference context, so they assume init has already run.
 */
public class UnicomAccount {
    /**
     * Kept in a field so the network callbacks in getPhoneNumber, requestMobileNetwork and
     * requestWifiNetwork can release the process binding and unregister later.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Holds the callback that most recently received a network. getPhoneNumber passes it to
     * unregisterNetworkCallback once the number lookup ends. Each new request overwrites it.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private static UnicomAccount instance = new UnicomAccount();

    /**
     * Read once at class load. getKey uses it both to encrypt appId and to decrypt the dynSecret
     * sent back by the server. When it is null, getKey skips the encryption and its response
     * handler returns early.
     */
    private static final String staticKey = EncryptUtils.getStaticKey();

    /**
     * Starts as the bare host from EncryptUtils. init replaces it with the given base plus
     * "/cuuser", and every relative endpoint below is appended to it.
     */
    String baseUrl = EncryptUtils.getHost();

    /**
     * Raw body of the latest response from whichever request wrote it. The launch helpers pass it
     * to their callbacks when a screen returns, so its content depends on which of those requests
     * finished last.
     */
    String lastResponse;

    private String clientId;

    /**
     * Copy of the clientId given to init. Only getKey reads it, placing it inside the encrypted
     * log payload.
     */
    private String initClientId;

    private SwitchInfo currentAccount;

    /**
     * Accounts read from the local user table by loadAccountsFromDb. user_inSert iterates it
     * before writing a row.
     */
    private List<SwitchInfo> accountList = new ArrayList<SwitchInfo>();

    private String clientSecret;

    public EventListener eventListener;

    private String qqAppId;

    private String wxAppId;

    WeiboToken weiboToken;

    private String weiboAppId;

    private String onekeyLoginLogo;

    private String weiboUrl;

    private String onekeyDrawable;

    private String softVersion;

    /**
     * Login channel label written by setLoginWay and returned by getLoginWay.
     */
    public String loginWay;

    /**
     * Login-way bit flags, copied from RemoteConfig.loginWay each time the callback in
     * loadLoginConfig runs.
     */
    private int loginWayFlags;

    private int secondLoginWayFlags;

    private int registWayFlags;

    /**
     * Password-reset bit flags from RemoteConfig.resetWay. launchResetPwdPage tests them against
     * RemoteConfig.RESET_MOBILE and RESET_EMAIL.
     */
    private int findPwdWayFlags;

    /**
     * A value of 1 selects the one-key branches in chooseLoginPage and launchGroupLoginPage. It is
     * written both by a successful queryLoginConfig fetch and by the copy step in loadLoginConfig.
     */
    private int defaultOnekeyLogin;

    /**
     * Starts as "1" and is replaced with RemoteConfig.configVersion by loadLoginConfig.
     * launchGroupLoginPage branches on it.
     */
    private String groupLoginFlag = "1";

    /**
     * Clause names, with clauseUrls below, appended from RemoteConfig by loadLoginConfig. The two
     * lists stay index-aligned because queryLoginConfig fills both in the same loop.
     */
    private ArrayList<String> clauseNames = new ArrayList<String>();

    private ArrayList<String> clauseUrls = new ArrayList<String>();

    /**
     * Sent as appType by requestAccessToken, onekeyLogin, smsCodeLogin and getWechatAccessToken.
     * init overwrites the default of 10.
     */
    private int appType = 10;

    /**
     * Application context stored by init, so this long-lived object does not hold on to an
     * Activity.
     */
    private Context context;

    private QqLoginAgent qqAuthHandler;

    private WeiboAuth weiboAuth;

    WeiboLoginAgent weiboSsoHandler;

    private Handler mainHandler;

    /**
     * Operator one-key token, separate from the stored session token. getPhoneNumber and
     * startOneKeyLogin write it, and onekeyLogin sends it as the accessToken parameter.
     */
    private String accessToken;

    /**
     * Set by launchUnicomLoginPage and cleared by the first number-lookup result handled in
     * launchLoginAfterPhone. At most one login page opens per request, and later results are
     * dropped.
     */
    private boolean unicomLoginPending;

    /**
     * Remote login configuration. init creates it before queryLoginConfig runs, because the
     * response handler writes into it without a null check.
     */
    private RemoteConfig loginConfig;

    private ThemeConfig themeConfig;


    /**
     * Handler passed to startWeiboLogin. SelfWbAuthListener posts its success work to it.
     */
    private Handler weiboHandler;

    /**
     * getKey stores the AES-encrypted appId here, and its response handler reads it back through
     * UnicomAccount.this.appId.
     */
    private String appId;

    /**
     * Per-request key decrypted from dynSecret in getKey and then used to encrypt the result JSON.
     */
    private String dynamicSecret;

    private String encryptedResult;

    private String reservedText;

    private String reservedValue;

    /**
     * Set from the operator pre-check in checkOperatorAuth and sent by onekeyLogin.
     */
    private String operatorType;

    WifiManager wifiManager;

    /**
     * Callback saved by startWeiboLogin, so SelfWbAuthListener can report the server login result
     * after the asynchronous authorization.
     */
    UnicomLoginCallback loginCallback;

    /**
     * Flag written by setWeChatLogin and returned by isWeChatLogin. No request in this class reads
     * it.
     */
    public boolean wechatLogin = false;

    // Wi-Fi is re-enabled once after the cellular number request has finished
    boolean wifiDisabledByUs = true;

    /**
     * When true, the failure branches of getPhoneNumber turn Wi-Fi back on. It starts false.
     */
    boolean restoreWifiOnError = false;

    /**
     * Writable database from AccountDbHelper, opened in init. user_inSert, deleteUser and
     * loadAccountsFromDb all work on its user table.
     */
    private SQLiteDatabase database;

    /**
     * Crash file reported by CrashHandler in setCrashInit. The upload response handler checks it
     * again before deleting crash files.
     */
    private File crashFile;

    private UnicomAccount() {
    }


    /**
     * Stores an account in the user table for account switching. Every branch puts the same six
     * values into ContentValues, so only the final step decides what is written. When the database
     * is open, any row with this uid is deleted and then the new row is inserted, which leaves one
     * row per uid written through here. With database null, nothing is stored.
     */
    public void user_inSert(String phone, String nickName, String headIco, String uid, String access_token, String refresh_token) {
        ContentValues values = new ContentValues();
        LogUtils.debug(LogTags.TAG,"TTTTT"+accountList.size());

        if(accountList.size() > 0){
            for (int i = 0; i < accountList.size(); i++) {
                if (accountList.get(i).getPhone().equals(phone)) {
                    LogUtils.debug(LogTags.TAG,"UUUUUUUUUUUUU");
                    values.put("phone", phone);
                    values.put("nickName", nickName);
                    values.put("headIco", headIco);
                    values.put("uid", uid);
                    values.put("access_token", access_token);
                    values.put("refresh_token", refresh_token);
                    deleteUser(uid);
                } else {
                    LogUtils.debug(LogTags.TAG,"EEEEEEEEEEEE");
                    values.put("phone", phone);
                    values.put("nickName", nickName);
                    values.put("headIco", headIco);
                    values.put("uid", uid);
                    values.put("access_token", access_token);
                    values.put("refresh_token", refresh_token);
                }
            }
        }else {
            LogUtils.debug(LogTags.TAG,"RRRRRRRRRRRRRRRR");
            values.put("phone", phone);
            values.put("nickName", nickName);
            values.put("headIco", headIco);
            values.put("uid", uid);
            values.put("access_token", access_token);
            values.put("refresh_token", refresh_token);
        }

        // Delete-then-insert acts as an upsert keyed on uid. Doing the steps in the other order
        // would remove the row just inserted.
        if (database != null) {
            deleteUser(uid);
            database.insert("user",null,values);
        }
    }

    /**
     * Makes sure the user table exists. With no database yet, it opens user.db under the files
     * directory and creates the table. Otherwise a count query probes for the table, and the
     * CREATE runs only when that probe throws; this second branch covers the AccountDbHelper
     * database opened in init.
     */
    private void ensureUserTable() {

        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir()+"/user.db", null);
            String sql = "CREATE TABLE user(_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT,nickName TEXT,headIco TEXT,uid TEXT,access_token TEXT,refresh_token TEXT)";

            database.execSQL(sql);
        } else {
            try {
                // The cursor only serves as a probe. A missing table makes rawQuery throw, which
                // leads to the CREATE below.
                database.rawQuery("select count(1) from user ", null);

            } catch (Exception e) {
                String sql = "CREATE TABLE user(_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT,nickName TEXT,headIco TEXT,uid TEXT,access_token TEXT,refresh_token TEXT)";
                database.execSQL(sql);
            }
        }
    }

    /**
     * Removes every row whose uid equals id, passing the value as a bound argument rather than
     * building it into the SQL text.
     */
    private void deleteUser(String id) {
        database.delete("user", "uid=?", new String[]{id});
    }


    /**
     * Reads every row of the user table into SwitchInfo objects and appends them to accountList;
     * the list is not cleared first. launchSwitchAccount calls it after the group-login flow
     * returns.
     */
    private void loadAccountsFromDb() {
        LogUtils.debug(LogTags.TAG, "查询表中数据" + accountList.size());
        Cursor cursor = database.query("user", null, null, null, null, null, null);
        // moveToFirst returns false on an empty table, so nothing is appended in that case.
        if (cursor.moveToFirst()) {
            do {
                {
                    SwitchInfo mSwitchInfo = new SwitchInfo();
                    String phone = cursor.getString(cursor.getColumnIndex("phone"));
                    String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
                    String headIco = cursor.getString(cursor.getColumnIndex("headIco"));
                    String uid = cursor.getString(cursor.getColumnIndex("uid"));
                    String access_token = cursor.getString(cursor.getColumnIndex("access_token"));
                    String refresh_token = cursor.getString(cursor.getColumnIndex("refresh_token"));
                    mSwitchInfo.setPhone(phone);
                    mSwitchInfo.setUid(uid);
                    mSwitchInfo.setHeadIcon(headIco);
                    mSwitchInfo.setNickName(nickName);
                    mSwitchInfo.setToken(access_token);
                    mSwitchInfo.setRefreshToken(refresh_token);
                    for (int i = 0; i < accountList.size(); i++) {
                        if (accountList.get(i).getUid().equals(uid)) {
                            LogUtils.debug(LogTags.TAG, "EEEEEEE");
                        } else {
                            LogUtils.debug(LogTags.TAG, "FFFFF");
                        }
                    }

                    accountList.add(mSwitchInfo);
                }
            }
            while (cursor.moveToNext());
        }
    }

    /**
     * Returns the single instance created at class load. Callers still need init before using the
     * instance methods.
     */
    public static UnicomAccount getInstance() {
        return instance;
    }

    /**
     * Calls TelephonyManager.getDataEnabled through reflection and returns its value. Any
     * exception, such as the method not being found or the invoked call throwing, yields false.
     */
    public static boolean getDataEnabled(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getMobileDataEnabledMethod = tm.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getMobileDataEnabledMethod) {
                boolean mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(tm);
                return mobileDataEnabled;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否有网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (null != info && info.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Reads ConnectivityManager.getMobileDataEnabled through reflection. Unlike getDataEnabled, a
     * failure leaves the default of true, so chooseLoginPage treats an unreadable setting as
     * mobile data enabled.
     */
    public static boolean isMobileEnabled(Context context) {
        boolean enabled = true;
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            enabled = ((Boolean) method.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE))).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return enabled;
    }

    /**
     * 判断当前网络是否是移动数据网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // True only when there is an active network of TYPE_MOBILE and its state is CONNECTED. A
        // null active network gives false.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * Null input returns "" rather than null. For example, in bindPubPhone a failed RSA encryption
     * becomes "", so that field is sent with an empty value instead of being dropped from the
     * JSON.
     */
    public static String replaceBlank(String src) {

        String dest = "";
        if (src != null) {
            Pattern pattern = Pattern.compile("");
            Matcher matcher = pattern.matcher(src);
            dest = matcher.replaceAll("");
        }
        return dest;
    }

    /**
     * Null or empty input returns "" without decoding. Otherwise the text is URL-decoded as UTF-8,
     * so "a%20b" and "a+b" both become "a b". A malformed escape such as "%zz" makes URLDecoder
     * throw IllegalArgumentException, which the UnsupportedEncodingException catch below does not
     * cover.
     */
    public static String toURLDecoder(String enc) {
        if (enc == null || enc.equals("")) {
            return "";
        } else {
            try {
                String ret = new String(enc.getBytes(), "UTF-8");
                ret = URLDecoder.decode(ret, "UTF-8");
                return ret;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Null or empty input is logged and returns "". Encoding uses UTF-8 form encoding, so "a b&c"
     * becomes "a+b%26c". Any exception is logged and also yields "".
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null || paramString.equals("")) {
            LogUtils.info("", "toURLEncoded error:" + paramString);
            return "";
        }
        try {
            String str = new String(paramString.getBytes(), "UTF-8");
            str = URLEncoder.encode(str, "UTF-8");
            return str;
        } catch (Exception localException) {
            LogUtils.info("", "toURLEncoded error:" + paramString + localException);
        }

        return "";
    }

    /**
     * 修改密码
     * @param oldPwd
     * @param newPwd
     * @param callback
     */
    public void bindModifyPassWord(
            final String oldPwd, final String newPwd, final UnicomLoginCallback callback) {
        // Both passwords are RSA-encrypted before sending. If encryption throws, the value stays
        // null, and JSONObject.put with a null value removes the key, so the request goes out
        // without that field.
        Map<String, String> headers = new HashMap<>();
        JSONObject object = new JSONObject();
        String OldPassword = null;
        String newPassword = null;
        try {
            OldPassword = RsaEncryptor.encrypt(oldPwd);
            newPassword = RsaEncryptor.encrypt(newPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            object.put("oldPassword", OldPassword);
            object.put("newPassword", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The token comes from getAccessToken, which returns null once TokenInfo reports it
        // expired. No refresh happens here, so callers refresh first when needed.
        String access_token = UnicomAccount.getInstance().getAccessToken();
        HttpRequest.createWithTag(baseUrl + "/user/modifyPassword?access_token=" + access_token, headers,
                object.toString(), new ResponseListener() {

                    @Override
                    public void onResponse(String paramString) {
                        LogUtils.info(LogTags.TAG, "bindModifyPassWord : " + paramString);
                        try {
                            JSONObject obj = new JSONObject(paramString);
                            int code = obj.optInt("code", -1);
                            String responseText = obj.optString("msg", "");
                            // Both branches report code and msg in the same way. Code 0 produces
                            // no callback, and a body that is not JSON is only logged.
                            if (code == 200) {
                                callback.onResult(code, responseText);
                            } else if (code != 0) {
                                callback.onResult(code, responseText);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }).post();
    }

    /**
     * 绑定手机号
     * @param phone
     * @param smsCode
     * @param callback
     */
    public void bindPubPhone(final String loginWay, final String phone, final String smsCode, final BindPubPhoneCallback callback) {
        // Posts clientId, the given loginWay and the RSA-encrypted mobile and SMS code to
        // bindMobileAfterLogin. The request is authorised by the current access token in the query
        // string.
        Map<String, String> headers = new HashMap<>();
        JSONObject object = new JSONObject();
        String mobile = null;
        String encryptedCode = null;
        try {
            mobile = RsaEncryptor.encrypt(phone);
            encryptedCode = RsaEncryptor.encrypt(smsCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null from failed encryption turns into "" here, so the mobile or code field is still
        // present in the body, just empty.
        String strippedMobile = replaceBlank(mobile);
        String strippedCode = replaceBlank(encryptedCode);
        try {
            object.put("clientId", clientId);
            object.put("loginWay", loginWay);
            object.put("mobile", strippedMobile);
            object.put("smsCode", strippedCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String access_token = UnicomAccount.getInstance().getAccessToken();
        HttpRequest.createWithTag(baseUrl + "/cuauth/bindMobileAfterLogin?access_token=" + access_token, headers,
                object.toString(), new ResponseListener() {

                    @Override
                    public void onResponse(String paramString) {
                        lastResponse = paramString;
                        LogUtils.info(LogTags.TAG, "bindPubPhone : " + paramString);
                        try {
                            JSONObject obj = new JSONObject(paramString);
                            int code = obj.optInt("code", -1);
                            String responseText = obj.optString("msg", "");
                            // On 200, the returned userInfo and accessTokenInfo replace the stored
                            // profile and token before the callback runs, so the callback can
                            // already read the new token through getAccessToken. A 200 without
                            // data throws and is reported as 10010 with the exception text.
                            if (code == 200) {
                                JSONObject dataObj = obj.optJSONObject("data");
                                UserInfo userInfo = UserInfo.parseJson(dataObj.optJSONObject("userInfo"));
                                userInfo.save(context);
                                TokenInfo newTokenInfo = TokenInfo.fromJson(dataObj.optJSONObject("accessTokenInfo"));
                                newTokenInfo.save(context);
                                // The callback receives the full response body, not only msg, for
                                // success and failure alike.
                                callback.onResult(code, paramString);
                            } else {
                                callback.onResult(code, paramString);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(10010, e.toString());
                        }
                    }
                }).post();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        // Removes the stored profile and token. logout, refreshToken and switchToken call it when
        // a session should end.
        UserInfo.clear(context);
        TokenInfo.clear(context);
    }

    /**
     * 提交反馈
     * @param data
     * @param callback
     */
    public void feedbackAdd(JSONObject data, final FeedBeakAddCallback callback) {
        // Adds clientId and a fixed softVersion of "2.7.1" into the caller's own JSONObject, so
        // the caller sees those keys afterwards. The value set through setSoftVersion is not what
        // is sent here.
        Map<String, String> params = new HashMap<>();
        try {
            data.put("clientId", clientId);
            data.put("softVersion", "2.7.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.createWithTag(baseUrl + "/feedback/add", params,
                data.toString(), new ResponseListener() {
                    @Override
                    public void onResponse(String paramString) {
                        LogUtils.info(LogTags.TAG, "feedbackAdd : " + paramString);
                        try {
                            JSONObject obj = new JSONObject(paramString);
                            int code = obj.optInt("code", -1);
                            String msg = obj.optString("msg", "");
                            JSONObject data = obj.optJSONObject("data");
                            // Both branches pass code, msg and the optional data object. A body
                            // that is not JSON produces no callback.
                            if (code == 200) {
                                callback.onResult(code, msg, data);
                            } else {
                                callback.onResult(code, msg, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).post();
    }

    public String getAccessToken() {
        // Loads the persisted token on every call and returns null when TokenInfo marks it
        // expired. Callers treat a null or empty result as having no valid session.
        TokenInfo tokenInfo = TokenInfo.load(context);
        if (tokenInfo.isExpired())
            return null;
        String accessToken = tokenInfo.getAccessToken();
        return accessToken;
    }

    /**
     * Two-step log upload. First, appId is AES-encrypted with staticKey and sent to /log/getKey.
     * Second, the server's dynSecret is decrypted with the same static key into dynamicSecret,
     * which then encrypts a JSON of result and initClientId; uploadPointLog sends that ciphertext
     * with the current time.
     */
    public void getKey(String appId, final String result) {
        Map<String, String> params = new HashMap<>();
        try {
            String staticKey = UnicomAccount.staticKey;
            // Without a static key, this.appId keeps its previous value and the response handler
            // below returns before decrypting anything.
            if (staticKey != null) {
                this.appId = AesUtils.encrypt(appId, staticKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("appId", this.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequest.createWithTag(baseUrl + "/log/getKey", params, object.toString(), new ResponseListener() {

            @Override
            public void onResponse(String paramString) {
                if (paramString != null) {
                    try {
                        JSONObject object = new JSONObject(paramString);
                        LogUtils.debug(LogTags.TAG, "getKey：" + paramString);
                        String secret = object.optString("dynSecret", "");
                        if (secret == null || staticKey == null)
                            return;
                        dynamicSecret = AesUtils.decrypt(secret, staticKey);
                        // The upload only happens when the first step left an encrypted appId in
                        // the field.
                        if (UnicomAccount.this.appId != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("result", result);
                                jsonObject.put("clientId", initClientId);
                                encryptedResult = AesUtils.encrypt(jsonObject.toString(), dynamicSecret);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // logTime is System.currentTimeMillis written out as a decimal string.
                            long currentTime = System.currentTimeMillis();
                            uploadPointLog(UnicomAccount.this.appId, String.valueOf(currentTime), encryptedResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).post();

    }

    /**
     * Posts appId, logTime and the encrypted pointLog to an absolute URL that does not depend on
     * baseUrl. The response is only logged, so no outcome reaches any caller.
     */
    private void uploadPointLog(String appId, String logTime, String pointLog) {
        Map<String, String> params = new HashMap<>();
        JSONObject object = new JSONObject();
        try {
            object.put("appId", appId);
            object.put("logTime", logTime);
            object.put("pointLog", pointLog);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest.createWithTag("https://account.service.example/cuuser/log/uploadGetNumberResult", params,
                object.toString(), new ResponseListener() {
                    @Override
                    public void onResponse(String paramString) {
                        LogUtils.debug(LogTags.TAG, "getUpload..." + paramString);
                    }
                }).post();
    }


    public String getLoginWay() {
        return loginWay;
    }

    public String getOneKeyLoginLogo() {
        return onekeyLoginLogo;
    }

    public String getOnekeyDrawable() {
        return onekeyDrawable;
    }

    /**
     * Looks up the device's phone number over mobile data, on API 21 and above only; on older
     * releases nothing happens and the callback is never called. It requests a cellular network
     * with internet capability and, once one is available, binds the whole process to it.
     * /unity/accessToken then returns a URL in data, and that URL is fetched while the process is
     * still bound. The binding is then released and the fetched result goes to /unity/decryptData,
     * whose 200 response gives the mobile number to the callback and the one-key token to the
     * accessToken field.
     */
    public void getPhoneNumber(final GetPhoneNumberCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder1 = new NetworkRequest.Builder();
            builder1.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder1.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            NetworkRequest request = builder1.build();
            // requestNetwork keeps the request active until unregisterNetworkCallback is called.
            // Each completion branch below unregisters the callback saved in networkCallback.
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {

                @Override
                public void onAvailable(Network network) {

                    // bindProcessToNetwork exists from API 23. Older releases use the static
                    // setProcessDefaultNetwork for the same process-wide binding.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        connectivityManager.bindProcessToNetwork(network);
                    } else
                    {
                        ConnectivityManager.setProcessDefaultNetwork(network);
                    }
                    // Saved so the nested listeners, where this no longer refers to the network
                    // callback, can still unregister it.
                    networkCallback = this;

                    requestAccessToken(appType, new ResponseListener() {
                        @Override
                        public void onResponse(String s) {
                            lastResponse = s;
                            LogUtils.info(LogTags.TAG, "getAuthUrl onResponse : " + s);

                            try {
                                JSONObject obj = new JSONObject(s);
                                // A missing code defaults to 10010, the same value the failure
                                // branches report.
                                int code = obj.optInt("code", 10010);
                                if (code == 200) {
                                    String data = obj.optString("data", "");
                                    // data is treated as a URL and fetched with an empty parameter
                                    // map. Because the process is still bound, this fetch goes
                                    // over the cellular network.
                                    getJson(data, new ResponseListener() {
                                        @Override
                                        public void onResponse(String s) {
                                            LogUtils.info(LogTags.TAG, "auth onResponse : " + s);


                                            // The binding is released before parsing, so later
                                            // requests, including decryptData, use the default
                                            // network again.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                connectivityManager.bindProcessToNetwork(null);
                                            } else
                                            {
                                                ConnectivityManager.setProcessDefaultNetwork(null);
                                            }
                                            connectivityManager.unregisterNetworkCallback(networkCallback);
                                            // An empty JSON body ends the flow here without
                                            // calling the callback and without touching Wi-Fi.
                                            if ("{}".equals(s))
                                                return;

                                            // Wi-Fi is turned back on only when wifiDisabledByUs
                                            // is false. The flag is set to true first, so a later
                                            // response does not repeat the call.
                                            if(!wifiDisabledByUs){
                                                wifiDisabledByUs = true;
                                                wifiManager.setWifiEnabled(true);
                                            }

                                            try {
                                                JSONObject obj = new JSONObject(s);
                                                // getInt throws when result is absent or not a
                                                // number, and the catch below then reports 10010.
                                                int result = obj.getInt("result");
                                                if (result == 0) {
                                                    String data = obj.optString("data","");
                                                    decryptData(data, new ResponseListener() {
                                                        @Override
                                                        public void onResponse(String s) {
                                                            try {
                                                                JSONObject obj = new JSONObject(s);
                                                                int code = obj.optInt("code", 10010);
                                                                // getJSONObject and getString throw when data,
                                                                // mobile or accessToken is missing, even when the
                                                                // code is not 200. Such responses reach the catch
                                                                // and report 10010 instead of the server's msg.
                                                                JSONObject data = obj.getJSONObject("data");
                                                                String phone = data.getString("mobile");
                                                                String accessToken = data.getString("accessToken");
                                                                // On 200, msg carries the phone number. The
                                                                // accessToken field is assigned only after
                                                                // callback.onResult returns.
                                                                if (code == 200) {
                                                                    callback.onResult(code, phone);
                                                                    UnicomAccount.this.accessToken = accessToken;
                                                                } else {
                                                                    String msg = obj.getString("msg");
                                                                    callback.onResult(code, msg);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                callback.onResult(10010, "");


                                                                if(restoreWifiOnError){
                                                                    wifiManager.setWifiEnabled(true);
                                                                }


                                                            }
                                                        }
                                                    });

                                                } else {
                                                    // A non-zero result is passed through as the
                                                    // callback code, together with the server's msg.
                                                    String msg = obj.getString("msg");
                                                    callback.onResult(result, msg);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                callback.onResult(10010, "");


                                                if(restoreWifiOnError){
                                                    wifiManager.setWifiEnabled(true);
                                                }


                                            }

                                        }
                                    });
                                } else {
                                    // Non-200 from the token request. getString throws when msg is
                                    // absent; in that case the catch block below does the release
                                    // and reports instead.
                                    String msg = obj.getString("msg");


                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        connectivityManager.bindProcessToNetwork(null);
                                    } else
                                    {
                                        ConnectivityManager.setProcessDefaultNetwork(null);
                                    }
                                    connectivityManager.unregisterNetworkCallback(networkCallback);

                                    callback.onResult(code, msg);
                                }
                            } catch (Exception e) {
                                // Any failure in the outer parse releases the binding and the
                                // network request and reports 10010 with an empty message. It
                                // restores Wi-Fi only when restoreWifiOnError is set.
                                e.printStackTrace();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    connectivityManager.bindProcessToNetwork(null);
                                } else
                                {
                                    ConnectivityManager.setProcessDefaultNetwork(null);
                                }
                                connectivityManager.unregisterNetworkCallback(networkCallback);
                                callback.onResult(10010, "");
                                if(restoreWifiOnError){
                                    wifiManager.setWifiEnabled(true);
                                }
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Sends a signed request to a fixed getJyMobile URL with clientId, version, token, timestamp,
     * msgid and operatorType. The signature input joins clientId, accessToken, timeStamp, msgId,
     * operatorType and clientSecret with no separators. For example, "c1", "t", 1000, "m" and "x"
     * give "c1t1000mx" followed by the secret, and a null part appears as the text "null".
     */
    public void getPhoneNumberCU(String accessToken, String msgId, String operatorType, final GetSMSCodeCallback sCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("version", "2.0");
        params.put("access_token", accessToken);
        long timeStamp = System.currentTimeMillis();
        params.put("timeStamp", timeStamp + "");
        params.put("msgid", msgId);
        params.put("operatorType", operatorType);

        String signStr = clientId + accessToken + timeStamp + msgId + operatorType + clientSecret;
        String sign = SignUtils.sign(signStr);
        params.put("sign", sign);
        HttpRequest.create("https://cloud.service.example/account/getJyMobile", params, new ResponseListener() {

            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "onResponse : " + paramString);
                lastResponse = paramString;
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", 10010);
                    String msg = obj.optString("msg", "");
                    // Only code and msg reach the callback; the whole body is kept in
                    // lastResponse.
                    sCallback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    sCallback.onResult(10010, e.toString());
                }
            }
        }).post();
    }

    public String getRefreshToken() {
        // Returns null whenever TokenInfo.isExpired is true, the same check getAccessToken
        // applies, so an expired session yields no refresh token through this method.
        TokenInfo tokenInfo = TokenInfo.load(context);
        if (tokenInfo.isExpired())
            return null;
        return tokenInfo.getRefreshToken();
    }

    /**
     * Requests an SMS code, sent as a GET, with clientId, the RSA-encrypted mobile, smsType and
     * captchaVerification.
     */
    public void getSMSCodeForLogin(String phone, String smsType, String captchaVerification, final GetSMSCodeCallback sCallback) {
        Map<String, String> params = new HashMap<>();
        String mobile = null;
        try {
            mobile = UnicomAccount.replaceBlank(RsaEncryptor.encrypt(phone));
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("clientId", clientId);
        params.put("mobile", mobile);
        params.put("smsType", smsType);
        params.put("captchaVerification", captchaVerification);
        LogUtils.debug(LogTags.TAG,"发送手机短信验证码..." + params);
        // A null phone sends nothing and never calls sCallback.
        if (phone != null) {
            HttpRequest.create(baseUrl + "/cuauth/sendSmsCode", params, new ResponseListener() {

                @Override
                public void onResponse(String paramString) {
                    lastResponse = paramString;
                    try {
                        JSONObject obj = new JSONObject(paramString);
                        int code = obj.optInt("code", 10010);
                        String msg = obj.optString("msg", "");
                        sCallback.onResult(code, msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        sCallback.onResult(10010, e.toString());
                    }
                }
            }).get();
        }
    }


    public ThemeConfig getThemeConfig() {
        // Creates a default ThemeConfig on first use. queryLoginConfig follows the same rule
        // before applying newColor and logoUrl, so both share one instance.
        if (themeConfig == null) {
            themeConfig = new ThemeConfig();
        }
        return themeConfig;
    }

    public void getUserExperience(final UserExpCallback callback) {
        // Without a valid token, it reports 10010 at once and sends no request.
        String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.onResult(10010, "", 0);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);
        HttpRequest.create(baseUrl + "/experience/getUserExperience", params, new ResponseListener() {

            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "getUserExperience : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    JSONObject dataObj = obj.optJSONObject("data");
                    // On 200, the experience value from data is returned with a default of 0, so
                    // {"data":{"experience":35}} gives 35. A 200 without data throws and is
                    // reported as 10010.
                    if (code == 200) {
                        int exps = dataObj.optInt("experience", 0);

                        callback.onResult(code, msg, exps);
                    } else {
                        callback.onResult(code, msg, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, "", 0);
                }
            }
        }).post();
    }

    public UserInfo getUserInfo() {
        return UserInfo.obtain(context);
    }


    public void getUserIntegral(final UserIntegralCallback callback) {
        // Without a valid token, it reports 10010 at once. On 200, the integral is reported as a
        // decimal string, so {"data":{"integral":120}} gives "120".
        String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.onResult(10010, "");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);

        HttpRequest.create(baseUrl + "/integral/getUserIntegral", params, new ResponseListener() {

            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "getUserIntegral : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    // getJSONObject runs before the code check. Any response without a data
                    // object, error responses included, therefore reports 10010 with the exception
                    // text rather than its own code and msg.
                    JSONObject dataObj = obj.getJSONObject("data");
                    int integral = dataObj.optInt("integral", 0);
                    if (code == 200) {
                        callback.onResult(code, String.valueOf(integral));
                    } else {
                        callback.onResult(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }

        }).post();
    }


    public void getUserIntegralList(int pageNo, int pageSize, UserIntegralCallback callback) {
        // Each overload calls requestIntegralList with five positional strings. A null in any
        // position means that field is left out of the request body.
        requestIntegralList(callback, String.valueOf(pageNo), String.valueOf(pageSize),
                null, null, null);
    }


    public void getUserIntegralList(int pageNo, int pageSize, int type, UserIntegralCallback callback) {
        requestIntegralList(callback, String.valueOf(pageNo), String.valueOf(pageSize),
                String.valueOf(type), null, null);
    }


    public void getUserIntegralList(int pageNo, int pageSize, int type, String beginTime, String endTime, UserIntegralCallback callback) {
        // beginTime and endTime are sent exactly as given, with no format check. Null or empty
        // values are omitted.
        requestIntegralList(callback, String.valueOf(pageNo), String.valueOf(pageSize),
                String.valueOf(type), beginTime, endTime);
    }


    public void guestLogin(final UnicomLoginCallback callback) {
        // Visitor login sent as a GET with clientId, clientSecret and a fixed appType of "1", not
        // the appType field. On 200 it records isLogin 2 and saves the returned profile and token.
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("appType", "1");
        params.put("clientSecret", clientSecret);


        HttpRequest.create(baseUrl + "/cuauth/visitorLogin", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "guestLogin : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String response = obj.optString("msg", "");
                    if (code == 200) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 2);
                        // commit writes synchronously, so the flag is on disk before the callback
                        // runs.
                        editor.commit();
                        JSONObject dataObj = obj.optJSONObject("data");
                        UserInfo mUserInfo = UserInfo.parseJson(dataObj.optJSONObject("userInfo"));
                        mUserInfo.save(context);
                        TokenInfo newTokenInfo = TokenInfo.fromJson(dataObj.optJSONObject("accessTokenInfo"));
                        newTokenInfo.save(context);
                    }
                    // Called for every parsed response, after storage on success. A 200 without
                    // data throws earlier and is reported as 10010.
                    callback.onResult(code, response);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }


    public void init(Context context, String clientId, String clientSecret, String wxAppId, String qqAppId, String weiboAppId,
                     String weiboUrl,
                     String baseUrl,
                     int appType) {

        // init must run before the other instance methods, since most of them use context,
        // baseUrl, clientId or database. The order inside matters: the fields are stored first,
        // then SSL setup, then the config queries that need clientId and loginConfig, and last the
        // database with its user table.
        this.context = context.getApplicationContext();
        this.clientId = clientId;
        this.initClientId = clientId;
        this.clientSecret = clientSecret;
        this.wxAppId = wxAppId;
        this.qqAppId = qqAppId;
        this.weiboAppId = weiboAppId;
        this.weiboUrl = weiboUrl;
        this.appType = appType;
        this.baseUrl = baseUrl + "/cuuser";

        // SslProvider is initialised before the first request below is created.
        SslProvider allSsl = SslProvider.getInstance();
        allSsl.init(this.context);

        wifiManager = (WifiManager)this.context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        LogUtils.info(LogTags.TAG, "UnicomAccount SDK initialized complete.   --version: " + getVersion());
        // Created before queryLoginConfig, because that method's response handler writes into
        // loginConfig.
        this.loginConfig = new RemoteConfig();

        // This first query only logs its result.
        queryLoginConfig(new QueryNetConifgCallback() {
            @Override
            public void onResult(int code, String response) {
                LogUtils.info(LogTags.TAG, "Query network config: " + code + ", " + response);
            }
        });

        // loadLoginConfig calls queryLoginConfig again. If the first query has already finished
        // and set syncNetConfig, the second one is answered from the cache; otherwise a second
        // request is sent. Only this second callback copies the flags into this object's fields.
        loadLoginConfig();

        // Opens the "data" database at version 1. ensureUserTable then adds the user table to it
        // if the helper did not create one.
        database = new AccountDbHelper(this.context,"data",null,1).getWritableDatabase();

        ensureUserTable();


    }

    public void init(Context context, String clientId, String clientSecret, String wxAppId, String qqAppId, String weiboAppId,
                     String weiboUrl, int appType) {
        // Uses the host from EncryptUtils as the base, so baseUrl becomes that host plus
        // "/cuuser".
        init(context, clientId, clientSecret, wxAppId, qqAppId, weiboAppId, weiboUrl, EncryptUtils.getHost(), appType);
    }

    public void initFeedBackFuction(final initFeedConfigCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Same endpoint as queryFeedbackConfig, with clientId in the query string. Both branches
        // report code, msg and the possibly null data, and a body that is not JSON gives no
        // callback.
        HttpRequest.create(baseUrl + "/feedback/queryFeedbackConfig?clientId=" + clientId, params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "initFeedBackFuction : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    JSONObject data = obj.optJSONObject("data");
                    if (data == null) {
                        callback.onResult(code, msg, data);
                    } else {
                        callback.onResult(code, msg, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).post();
    }

    public boolean isGuest() {
        // Reads the guest flag from the stored profile; no request is sent.
        return getUserInfo().isGuest();
    }


    public boolean isWeChatLogin() {
        return wechatLogin;
    }

    public void launchAccountCenter(Activity activity, final UnicomLoginCallback callback) {
        ActivityLauncher.getInstance().with(activity)
                .target(AccountCenterActivity.class).start(new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Both branches report the activity's result code with an empty message.
                if (resultCode == 200) {
                    String response = "";
                    callback.onResult(resultCode, response);
                } else {
                    String response = "";
                    callback.onResult(resultCode, response);
                }
            }
        });
    }

    /**
     * 跳绑定手机页面
     */
    public void launchBindPhonePage(Activity activity, String loginWay, final BindPubPhoneCallback callback) {
        // The token is refreshed first. Only a 200 opens the bind screen; any other refresh code
        // ends without calling callback.
        UnicomAccount.getInstance().refreshToken(new RefreshTokenCallback() {
            @Override
            public void onResult(int code, String response) {
                if(code == 200){
                    Bundle mBundle = new Bundle();
                    mBundle.putString("loginWay", loginWay);
                    ActivityLauncher.getInstance().with(activity)
                            .extras(mBundle).target(PubBindPhoneActivity.class).start(new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            // A result without an Intent, or with result code 0, produces no
                            // callback. Otherwise the "pub" extra is passed on as the message.
                            if (data == null) {
                                return;
                            }
                            String response = data.getStringExtra("pub");
                            LogUtils.debug(LogTags.TAG, response + "");
                            if (resultCode == 200) {
                                callback.onResult(resultCode, response);
                            } else if (resultCode != 0) {
                                callback.onResult(resultCode, response);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 跳登录App账号页面
     */
    public void launchEscLoginAccount(Activity activity, final SwitchAccountCallback callback) {
        ActivityLauncher.getInstance().with(activity)
                .target(EscLoginActivity.class).start(new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                // Reports whatever lastResponse holds when the screen returns, which is the body
                // of the most recent request that stored it.
                callback.onResult(resultCode, lastResponse);
            }
        });
    }

    public void launchFeedBackPage(Activity activity, final FeedBackCallback callback) {
        // Refreshes the token and then opens the feedback screen whatever the refresh code was.
        // The callback is skipped for result code 0 and otherwise receives an empty message.
        UnicomAccount.getInstance().refreshToken(new RefreshTokenCallback() {
            @Override
            public void onResult(int code, String s) {
                ActivityLauncher.getInstance().with(activity)
                        .target(FeedBackActivity.class).start(new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (resultCode == 200) {
                            String response = "";
                            callback.onResult(resultCode, response);
                        } else if (resultCode != 0) {
                            String response = "";
                            callback.onResult(resultCode, response);
                        }
                    }
                });
            }
        });
    }

    public void launchGroupLoginPage(Activity activity, final UnicomGroupCallback callback) {
        // Chooses between the operator one-key check and the ordinary login page. When
        // defaultOnekeyLogin is not 1, the login page always opens. When it is 1, a groupLoginFlag
        // of "1" sends a SIM status equal to "" to checkOperatorAuth and any other status to the
        // login page, while "0" or any other flag goes to checkOperatorAuth. For example,
        // defaultOnekeyLogin 1, flag "1" and status "x" open the login page.
        String simStatus = SimInfoUtils.getStatus(context);
        if (defaultOnekeyLogin == 1) {
            if (groupLoginFlag.equals("0") || groupLoginFlag == null) {
                checkOperatorAuth(activity, callback);
            } else if (groupLoginFlag.equals("1")) {
                if (simStatus.equals("")) {
                    checkOperatorAuth(activity, callback);
                } else {
                    launchLoginPage(activity, callback);
                }
            } else {
                checkOperatorAuth(activity, callback);
            }
        } else {
            launchLoginPage(activity, callback);
        }
    }

    /**
     * 跳转修改密码页面
     */
    public void launchModifyPassWordPage(Activity activity, final UnicomLoginCallback callback) {
        // Reads the refresh token straight from TokenInfo, without the expiry check that
        // getRefreshToken applies. With none stored, the screen is not opened and the callback
        // gets -1.
        String token = TokenInfo.load(context).getRefreshToken();
        LogUtils.debug(LogTags.TAG, "" + (token != null));
        if (token != null) {
            ActivityLauncher.getInstance().with(activity)
                    .target(ModifyPassWordActivity.class).start(new ActivityResultListener() {
                @Override
                public void onActivityResult(int arg0, Intent arg1) {
                    if (arg0 == 200) {
                        String response = "";
                        callback.onResult(arg0, response);
                    } else {
                        String response = "";
                        callback.onResult(arg0, response);
                    }
                }
            });
        } else {
            callback.onResult(-1, "refreshToken为空");
        }
    }

    /**
     * 跳一键登录页面
     *
     * @param activity
     */
    public void launchOnKeyLoginPage(Activity activity, final UnicomLoginCallback callback) {
        // Opens the one-key screen and forwards its result code with an empty message in both
        // branches.
        ActivityLauncher.getInstance().with(activity)
                .target(OneKeyLoginActivity.class).start(new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == 200) {
                    String response = "";
                    callback.onResult(resultCode, response);
                } else {
                    String response = "";
                    callback.onResult(resultCode, response);
                }
            }
        });
    }

    public void launchQQLoginActivity(Activity activity, final UnicomGroupCallback callback) {
        Bundle mBundle = new Bundle();
        // The "login" extra is 0 here, and launchWeiboLoginActivity sets it to 1 for the same
        // QQActivity.
        mBundle.putInt("login", 0);
        ActivityLauncher.getInstance().with(activity)
                .extras(mBundle).target(QQActivity.class).start(new ActivityResultListener() {

            private JSONObject json;

            @Override
            public void onActivityResult(final int resultCode, Intent data) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
                // msg is read from shared preferences when the activity returns, before the
                // listener below is installed.
                final String msg = sharedPreferences.getString("msg", "");

                // Installs a shared OnBindListener that replaces any earlier one. If it is later
                // called with null, the callback fires a second time, now with the stored msg.
                setOnResultsListener(new UnicomAccount.OnBindListener() {
                    @Override
                    public void onBindClick(String response) {
                        LogUtils.debug(LogTags.TAG, "..." + response);
                        if (response == null) {

                            callback.onResult(resultCode, msg);
                        }
                    }
                });

                // This immediate report always happens and carries lastResponse.
                callback.onResult(resultCode, lastResponse);
            }
        });
    }


    public void launchResetPwdPage(Activity activity, int resetMethod, final UnicomLoginCallback callback) {
        // resetMethod 0 needs the RESET_MOBILE bit in findPwdWayFlags, and 1 needs RESET_EMAIL. If
        // the bit is clear or the method is any other number, nothing opens and the callback is
        // never called. With findPwdWayFlags still 0, because the config copy has not run yet,
        // neither method opens a page.
        if (resetMethod == 0) {
            LogUtils.info(LogTags.TAG, (findPwdWayFlags & RemoteConfig.RESET_MOBILE) + 	" ");
            if ((findPwdWayFlags & RemoteConfig.RESET_MOBILE) != 0) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("resetMethod", resetMethod);
                ActivityLauncher.getInstance().with(activity)
                        .extras(mBundle).target(ResetPwdActivity.class).start(new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int arg0, Intent arg1) {
                        callback.onResult(arg0, "");
                    }
                });
            }
        } else if (resetMethod == 1) {
            if ((findPwdWayFlags & RemoteConfig.RESET_EMAIL) != 0) {
                Bundle mBundle = new Bundle();
                mBundle.putInt("resetMethod", resetMethod);
                ActivityLauncher.getInstance().with(activity)
                        .extras(mBundle).target(ResetPwdActivity.class).start(new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int arg0, Intent arg1) {
                        callback.onResult(arg0, "");
                    }
                });
            }
        }
    }

    /**
     * 切换账号
     *
     * @param activity
     * @param callback
     */
    public void launchSwitchAccount(Activity activity, final SwitchAccountCallback callback) {
        String nickName = UserInfo.obtain(context).getNickName();
        LogUtils.debug(LogTags.TAG, nickName + "");
        // With an empty nickname, the group login flow runs first and the local account list is
        // reloaded before reporting. Otherwise the switch screen opens and reports an empty
        // message.
        if (nickName.equals("")) {
            getInstance().launchGroupLoginPage(activity, new UnicomAccount.UnicomGroupCallback() {
                @Override
                public void onResult(int i, String s) {
                    // Runs whatever result code the login returned, so accountList is extended
                    // even after a failed or cancelled login.
                    loadAccountsFromDb();

                    callback.onResult(i, s);
                }
            });
        } else {
            ActivityLauncher.getInstance().with(activity)
                    .target(SwitchAccountActivity.class).start(new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    LogUtils.debug(LogTags.TAG, resultCode + "---" + data);
                    String response = "";
                    callback.onResult(resultCode, response);
                }
            });
        }
    }

    /**
     * 刷新Token后解除绑定
     */
    public void launchUnBindPhonePage(Activity activity, String loginWay, final UnBindPhoneCallback callback) {
        // Refreshing first lets unBindPhone read a fresh token through getAccessToken. A failed
        // refresh is reported with its own code, and unBindPhone is not called.
        UnicomAccount.getInstance().refreshToken(new RefreshTokenCallback() {
            @Override
            public void onResult(int code, String s) {
                if(code == 200){
                    UnicomAccount.getInstance().unBindPhone(loginWay, new UnicomAccount.UnBindPhoneCallback() {
                        @Override
                        public void onResult(int code, String s) {
                            callback.onResult(code, s);
                        }
                    });
                }else {
                    callback.onResult(code, s);
                }

            }
        });
    }

    /**
     * 跳联通登录
     *
     * @param activity
     * @param callback
     */
    public void launchUnicomLoginPage(final Activity activity, final UnicomLoginCallback callback) {
        // Must be set before chooseLoginPage, so that the number-lookup result in
        // launchLoginAfterPhone is accepted; that handler clears it again.
        unicomLoginPending = true;
        chooseLoginPage(activity, callback);
    }


    /**
     * 跳微博登录页面
     *
     * @param activity
     * @param callback
     */
    public void launchWeiboLoginActivity(Activity activity, final QQLoginCallback callback) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("login", 1);
        // Same pattern as launchQQLoginActivity, but with login 1 and OnBindWBListener. There is
        // one immediate report with lastResponse, and a second one with the stored msg if the
        // listener later receives null.
        ActivityLauncher.getInstance().with(activity)
                .extras(mBundle).target(QQActivity.class).start(new ActivityResultListener() {
            @Override
            public void onActivityResult(final int resultCode, Intent data) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
                final String msg = sharedPreferences.getString("msg", "");
                setOnResultsWBListener(new OnBindWBListener() {
                    @Override
                    public void onBindWBClick(String response) {

                        if (response == null) {
                            callback.onResult(resultCode, msg);
                        }
                    }
                });
                callback.onResult(resultCode, lastResponse);
            }
        });
    }

    public void logout(final LogoutCallback callback) {
        // With no valid token, the cache is cleared locally and 200 is reported without a request.
        // Otherwise the stored token goes to /cuauth/logout, and on any response body, success or
        // not, the cache is cleared and 200 is reported.
        if (TextUtils.isEmpty(getAccessToken())) {
            clearCache();
            String response = "成功退出登录！";
            callback.onResult(200, response);
            return;
        }
        Map<String, String> params = new HashMap<>();

        // Reads the token directly, since the getAccessToken check above has already shown it is
        // not expired.
        TokenInfo tokenInfo = TokenInfo.load(context);
        String accessToken = tokenInfo.getAccessToken();

        params.put("access_token", accessToken);
        HttpRequest.create(baseUrl + "/cuauth/logout", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "logout : " + paramString);
                clearCache();
                String response = "成功退出登录！";
                callback.onResult(200, response);
            }
        }).get();
    }

    public void modifyHeadIcon(String headIconBase64, final ModifyHeadIconCallback callback) {
        String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.onResult(10010, "");
            return;
        }
        // Writes the decoded image to headIco.png in the cache directory, overwriting any earlier
        // file, and uploads it with HttpUploader. It then refreshes the profile and reports the
        // upload's code and msg, whatever the refresh returned.
        String url = baseUrl + "/user/modifyHeadIco?access_token=" + token;
        File headIconFile = new File(context.getCacheDir(), "headIco.png");
        try {
            // Base64.decode throws IllegalArgumentException on bad input. The catch only logs, and
            // the upload below still runs with whatever headIco.png already holds.
            byte[] headIcon = Base64.decode(headIconBase64, Base64.DEFAULT);
            FileOutputStream out = new FileOutputStream(headIconFile);
            out.write(headIcon);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new HttpUploader(context).upload(url, headIconFile.getPath(), new ResponseListener() {
            @Override
            public void onResponse(String s) {
                LogUtils.info(LogTags.TAG, "modifyHeadIcon : " + s);

                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    // Runs even when the upload returned an error code, so the callback always
                    // waits for a profile refresh.
                    refreshUserInfo(new UnicomAccount.RefreshUserInfoCallback() {
                        @Override
                        public void onResult(int i, String s) {
                            callback.onResult(code, msg);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        });
    }

    /**
     * 一键登录请求接口
     *
     * @param ccallback
     */
    public void onekeyLogin(final OneKeyLoginCallback ccallback) {

        // Exchanges the operator token in the accessToken field, together with operatorType from
        // checkOperatorAuth, for an account session. Both fields are set by earlier steps
        // (getPhoneNumber or startOneKeyLogin, and checkOperatorAuth). A null value goes into the
        // map unchanged.
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        params.put("accessToken", accessToken);
        params.put("operatorType", operatorType);
        params.put("appType", Integer.toString(appType));

        HttpRequest.create(baseUrl + "/cuauth/oneKeyLogin", params, new ResponseListener() {

            private JSONObject data;

            @Override
            public void onResponse(String paramString) {
                lastResponse = paramString;
                LogUtils.info(LogTags.TAG, "onekeyLogin : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    // On 200, the profile and token are saved first, and the individual fields are
                    // then read with getString, which throws when one is missing. In that case the
                    // session is already stored, but the callback gets 10010.
                    if (code == 200) {
                        data = obj.optJSONObject("data");
                        UserInfo userInfo = UserInfo.parseJson(data.optJSONObject("userInfo"));
                        userInfo.save(context);
                        TokenInfo tokenInfo = TokenInfo.fromJson(data.optJSONObject("accessTokenInfo"));
                        tokenInfo.save(context);
                        JSONObject objre = obj.getJSONObject("data");
                        JSONObject userInfos = objre.getJSONObject("userInfo");
                        JSONObject token = objre.getJSONObject("accessTokenInfo");
                        String headIco = userInfos.getString("headIco");
                        String mobile = userInfos.getString("mobile");
                        String nickName = userInfos.getString("nickName");
                        String uid = userInfos.getString("uid");
                        String access_token = token.getString("access_token");
                        String refresh_token = token.getString("refresh_token");
                        // isLogin 1 is also written by smsCodeLogin and switchToken, while
                        // guestLogin, loginWithAccount and the third-party logins write 2.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 1);
                        editor.commit();

                        // Records the account in the local user table so the switch screen can
                        // offer it later.
                        user_inSert(mobile, nickName, headIco, uid, access_token,refresh_token);

                    }
                    // The third argument is a fixed "2"; smsCodeLogin passes "1" in the same
                    // position.
                    ccallback.onResult(code, paramString, "2");
                } catch (Exception e) {
                    LogUtils.info(LogTags.TAG, e.toString());
                    ccallback.onResult(10010, "", "2");

                }

            }
        }).post();

    }

    public void queryFeedbackConfig(final FeedConfigCallback callback) {
        Map<String, String> params = new HashMap<>();
        // Same request as initFeedBackFuction, but styleColor and buttonColor are read from the
        // top level of the response, not from data. Code 0 or a body that is not JSON gives no
        // callback.
        HttpRequest.create(baseUrl + "/feedback/queryFeedbackConfig?clientId=" + clientId, params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "queryFeedbackConfig : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    JSONObject data = obj.optJSONObject("data");
                    String styleColor = obj.optString("styleColor");
                    String buttonColor = obj.optString("buttonColor");
                    if (code == 200) {
                        callback.onResult(code, msg, data, styleColor, buttonColor);
                    } else if (code != 0) {
                        callback.onResult(code, msg, data, styleColor, buttonColor);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).post();
    }

    /**
     * 刷新TOKEN
     *
     * @param callback
     */
    public void refreshToken(final RefreshTokenCallback callback) {
        // Exchanges the stored refresh token at /cuauth/token. A 200 saves the data object itself
        // as the new TokenInfo, unlike login responses, which nest it under accessTokenInfo, and
        // starts a profile fetch whose result is discarded. A 500 sends a logout with the refresh
        // token to a fixed URL and clears the cache only if that call returns 200. Any other code
        // clears the cache at once.
        Map<String, String> params = new HashMap<>();
        TokenInfo tokenInfo = TokenInfo.load(context);
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        params.put("grantType", "refresh_token");
        // The stored refresh token is sent even when the access token has expired, whereas
        // getRefreshToken would return null in that state.
        params.put("refreshToken", tokenInfo.getRefreshToken());
        HttpRequest.create(baseUrl + "/cuauth/token", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "refreshToken : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    if (code == 200) {
                        JSONObject data = obj.optJSONObject("data");
                        TokenInfo newTokenInfo = TokenInfo.fromJson(data);
                        newTokenInfo.save(context);
                        fetchUserInfo(data.optString("access_token"), new RefreshUserInfoCallback() {
                            @Override
                            public void onResult(int code, String s) {

                            }
                        });
                    } else if (code == 500) {
                        Map<String, String> params = new HashMap<>();
                        params.put("refreshToken", TokenInfo.load(context).getRefreshToken());
                        LogUtils.debug(LogTags.TAG, "刷新Token返回500 params...");
                        HttpRequest.create("https://account.service.example/cuuser/cuauth/logout", params, new ResponseListener() {
                            @Override
                            public void onResponse(String paramString) {
                                LogUtils.debug(LogTags.TAG, "刷新Token返回500 paramString..." + paramString);
                                try {
                                    JSONObject obj = new JSONObject(paramString);
                                    int code = obj.optInt("code", -1);
                                    if (code == 200) {
                                        clearCache();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).get();
                    } else {
                        clearCache();

                    }
                    // Reached for every parsed code. The nested logout or profile fetch does not
                    // change what is reported here.
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions whose text contains "timeout" report 10011 and keep the stored
                    // session. Every other exception clears it and reports 10010.
                    if (e.toString().contains("timeout")) {
                        callback.onResult(10011, "");
                    } else {
                        clearCache();
                        callback.onResult(10010, e.toString());
                    }
                    LogUtils.info(LogTags.TAG, "" + e.toString());
                }
            }
        }).get();
    }

    /**
     * 请求用户信息
     */
    public void refreshUserInfo(final RefreshUserInfoCallback callback) {
        // With no valid token, it refreshes first and then fetches the profile with the newly
        // saved token, reporting 10010 if the refresh fails. With a valid token, it fetches
        // directly.
        final String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            refreshToken(new RefreshTokenCallback() {
                @Override
                public void onResult(int code, String response) {
                    if (code == 200) {
                        fetchUserInfo(getAccessToken(), callback);
                    } else {
                        callback.onResult(10010, "");
                    }
                }
            });
        } else {
            fetchUserInfo(token, callback);
        }
    }

    public void registerEventListener(EventListener eventlistener) {
        // Only one listener is kept. startOneKeyLogin calls its onEvent with ONECLICK_LOGIN_LOGIN
        // after a successful one-key login.
        eventListener = eventlistener;
    }

    public void setCrashInit(Context crashContext, String crashInfo) {
        // CrashHandler is initialised with crashContext, but the device details below use the
        // context stored by init, so init must run first. When the crash file exists, the device
        // details and the optional crashInfo are posted to /log/addCrashLog. On any response, the
        // crash directory under the files directory and the crash file's children are deleted.
        CrashHandler.getInstance().init(crashContext);
        crashFile = CrashHandler.getInstance().getCrashFile();
        if (crashFile != null) {
            String CrashBundleId = DeviceInfo.getBundleId(context);
            String CrashProcessName = DeviceInfo.getProcessName(context);
            // The pattern gives hyphen-separated fields, so a crash at hour 14, minute 05 and
            // second 09 ends in "-14-05-09".
            String CrashTime = DeviceInfo.formatTime("yyyy-MM-dd-HH-mm-ss");
            String CrashMachine = DeviceInfo.getMachine();
            String CrashSystemVersion = DeviceInfo.getSystemVersion();
            String arch = DeviceInfo.getCpuArch();
            Map<String, String> params = new HashMap<>();
            JSONObject postJson = new JSONObject();
            context.getSharedPreferences("crash", Context.MODE_PRIVATE);
            try {
                postJson.put("bundleId", CrashBundleId);
                postJson.put("processName", CrashProcessName);
                postJson.put("crashTime", CrashTime);
                postJson.put("machine", CrashMachine);
                postJson.put("systemName", "Android");
                postJson.put("systemVersion", CrashSystemVersion);
                postJson.put("cpuArch", arch);
                // A null crashInfo leaves the key out of the JSON instead of sending null.
                if (crashInfo != null)
                    postJson.put("crashInfo", crashInfo);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (crashFile.exists()) {
                HttpRequest.createWithTag(baseUrl + "/log/addCrashLog", params, postJson.toString(), new ResponseListener() {
                    @Override
                    public void onResponse(String paramString) {
                        LogUtils.debug(LogTags.TAG, "setCrashInit..." + paramString);
                        if (crashFile.exists()) {
                            CrashHandler.deletePath(context.getFilesDir() + File.separator + "crash" + File.separator);
                            CrashHandler.getInstance().deleteChildren(crashFile);
                        }
                    }
                }).post();
            }
        } else {
            LogUtils.debug(LogTags.TAG, String.valueOf(crashFile));
        }

    }


    /**
     * 开启测试日志
     *
     * @param b
     */
    public void setLogEnabled(boolean b) {
        LogUtils.setEnabled(b);
    }

    public void setLoginWay(String loginWay) {
        this.loginWay = loginWay;
    }

    public void setNickName(String nickName, String signature, final UpdateUserInfoCallback callback) {
        // Changes nickname and signature on a UserInfo from obtain and posts it to updateUserInfo.
        // Nothing is saved locally here; on a 200, postUpdateUserInfo refreshes and stores the
        // server's copy.
        UserInfo userInfo = UserInfo.obtain(context);
        userInfo.setNickName(nickName);
        userInfo.setSignature(signature);

        JSONObject postJson = UserInfo.toJson(userInfo);
        postUpdateUserInfo(postJson, callback);
    }

    /**
     * Public and shared across calls. Each launchQQLoginActivity call replaces it, so only the
     * most recent listener is kept.
     */
    public OnBindListener onBindListener;

    public interface OnBindListener {
        void onBindClick(String binds);
    }

    public void setOnResultsListener(final OnBindListener onBindListener) {
        this.onBindListener = onBindListener;
    }

    /**
     * Weibo counterpart of onBindListener, replaced on each launchWeiboLoginActivity call.
     */
    public OnBindWBListener onBindWBListener;

    public interface OnBindWBListener {
        void onBindWBClick(String binds);
    }

    public void setOnResultsWBListener(final OnBindWBListener onBindWBListener) {
        this.onBindWBListener = onBindWBListener;
    }

    public void setOnekeyDrawableColor(String url) {
        // Stored as given and returned by getOnekeyDrawable.
        this.onekeyDrawable = url;
    }

    public void setOnekeyLoginLogo(String url) {
        this.onekeyLoginLogo = url;
    }

    /**
     * 设置QQ授权appid
     *
     * @param qqAppId
     */
    public void setQQAppId(String qqAppId) {
        this.qqAppId = qqAppId;
    }

    /**
     * 判断是否显示图形验证码
     */
    public void setShowVerificationCode(String phone, final ShowVerificationCallback callback) {
        // Posts clientId and the RSA-encrypted mobile to showVerificationCode. Only a 200 reaches
        // the callback, with the optional data object; other codes and bodies that are not JSON
        // produce no callback.
        Map<String, String> params = new HashMap<>();
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("clientId", clientId);
            // If encryption throws, clientId is already in the body and mobile is left out.
            String mobile = UnicomAccount.replaceBlank(RsaEncryptor.encrypt(phone));
            postJson.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.debug(LogTags.TAG, "setShowVerificationCode..." + postJson.toString());
        HttpRequest.createWithTag(baseUrl + "/cuauth/showVerificationCode", params, postJson.toString(), new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                try {

                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    if (code == 200) {
                        JSONObject data = obj.optJSONObject("data");
                        callback.onResult(code, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).post();
    }

    public void setSignature(String signature, final UpdateUserInfoCallback callback) {
        // Posts the profile with the new signature through postUpdateUserInfo. The object saved
        // locally comes from a second obtain call, not from the edited userInfo.
        UserInfo userInfo = UserInfo.obtain(context);
        userInfo.setSignature(signature);

        JSONObject postJson = UserInfo.toJson(userInfo);
        UserInfo mInfo = UserInfo.obtain(context);
        mInfo.save(context);
        postUpdateUserInfo(postJson, callback);
    }

    public void setSoftVersion(String softVersion) {
        this.softVersion = softVersion;
    }

    public void setToken(String token, long lastTime, String reflashTime, UnicomLoginCallback callback) {
        // Replaces the stored session with the caller's token, expiry and refresh token, then
        // refreshes the profile with that token and forwards its code and msg. lastTime goes to
        // setExpiresIn as given, so its unit is whatever TokenInfo expects.
        TokenInfo tokenInfo = new TokenInfo();
        tokenInfo.setAccessToken(token);
        tokenInfo.setExpiresIn(lastTime);
        tokenInfo.setRefreshToken(reflashTime);
        tokenInfo.save(context);
        refreshUserInfo(new RefreshUserInfoCallback() {
            @Override
            public void onResult(int code, String s) {
                callback.onResult(code, s);
            }
        });
    }

    /**
     * 设置是否为微信登录
     */
    public void setWeChatLogin(boolean wechatLogin) {
        this.wechatLogin = wechatLogin;
    }

    /**
     * 设置微博授权appid
     *
     * @param weiboAppId
     */
    public void setWeiboAppid(String weiboAppId) {
        this.weiboAppId = weiboAppId;
    }

    /**
     * 设置微博授权回调Uri
     */
    public void setWeiboUrl(String weiboUrl) {
        this.weiboUrl = weiboUrl;
    }

    /**
     * 设置微信授权appId
     *
     * @param wxAppId
     */
    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    /**
     * 短信验证码登录
     */
    public void smsCodeLogin(String phone, String smsCode, final SMSCodeLoginCallback callback) {
        // SMS login with clientId, clientSecret, appType and the RSA-encrypted mobile and code. It
        // follows the pattern of onekeyLogin: save profile and token, write isLogin 1, record the
        // account in the user table, and report with loginMethod "1".
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        params.put("appType", Integer.toString(appType));
        String mobile = null;
        String smscode = null;
        try {
            String encryptedMobile = RsaEncryptor.encrypt(phone);
            String encryptedCode = RsaEncryptor.encrypt(smsCode);
            mobile = UnicomAccount.replaceBlank(encryptedMobile);
            smscode = UnicomAccount.replaceBlank(encryptedCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("mobile", mobile);
        params.put("code", smscode);
        HttpRequest.create(baseUrl + "/cuauth/smslogin", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "smsCodeLogin : " + paramString);
                lastResponse = paramString;
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", 10010);
                    String msg = obj.optString("msg", "");
                    if (code == 200) {
                        // getJSONObject is used for data and its parts, so a 200 missing any of
                        // them throws before anything is saved and reports 10010.
                        JSONObject data = obj.getJSONObject("data");
                        UserInfo info = UserInfo.parseJson(data.getJSONObject("userInfo"));
                        info.save(context);
                        TokenInfo tokenInfo = TokenInfo.fromJson(data.getJSONObject("accessTokenInfo"));
                        tokenInfo.save(context);
                        JSONObject objre = obj.getJSONObject("data");
                        JSONObject userInfos = objre.getJSONObject("userInfo");
                        JSONObject token = objre.getJSONObject("accessTokenInfo");
                        String headIco = userInfos.getString("headIco");
                        String mobile = userInfos.getString("mobile");
                        String nickName = userInfos.getString("nickName");
                        String uid = userInfos.getString("uid");
                        String access_token = token.getString("access_token");
                        String refresh_token = token.getString("refresh_token");
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 1);
                        editor.commit();

                        user_inSert(mobile, nickName, headIco, uid, access_token,refresh_token);
                    }

                    // Only msg is passed to the callback; the full body stays in lastResponse.
                    callback.onResult(code, msg, "1");

                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, "", "1");
                }

            }
        }).post();
    }

    /**
     * 切换账号刷新TOKEN
     *
     * @param accessToken
     * @param callback
     */
    public void switchToken(String refreshToken, final RefreshTokenCallback callback) {
        // Refresh with a caller-supplied refresh token, for example the refresh_token that
        // user_inSert stored for an account. A 200 writes isLogin 1, saves the new token and
        // starts a profile fetch whose result is ignored. Other codes leave the current session
        // unchanged, and the callback always receives the whole body.
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        params.put("grantType", "refresh_token");
        params.put("refreshToken", refreshToken);
        HttpRequest.create(baseUrl + "/cuauth/token", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "switchToken : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    if (code == 200) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 1);
                        editor.commit();
                        JSONObject data = obj.optJSONObject("data");
                        TokenInfo newTokenInfo = TokenInfo.fromJson(data);
                        newTokenInfo.save(context);
                        fetchUserInfo(data.optString("access_token"), new RefreshUserInfoCallback() {
                            @Override
                            public void onResult(int code, String s) {

                            }
                        });
                    } else {
                        LogUtils.debug(LogTags.TAG, "");
                    }
                    callback.onResult(code, paramString);
                } catch (Exception e) {
                    // Unlike a non-200 code, a parse failure clears the stored session.
                    e.printStackTrace();
                    clearCache();
                    callback.onResult(10010, e.toString());
                    LogUtils.info(LogTags.TAG, "" + e.toString());
                }
            }
        }).get();
    }

    /**
     * 解绑第三方账号
     */
    public void unBindPhone(String source, final UnBindPhoneCallback callback) {
        // Posts clientId and source to unbindThirdSource, with the current token in the query
        // string. The callback text is msg immediately followed by the raw body, so msg "ok" and
        // body {"code":200} give ok{"code":200}.
        Map<String, String> headers = new HashMap<>();

        JSONObject object = new JSONObject();
        try {
            object.put("clientId", clientId);
            object.put("source", source);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String access_token = UnicomAccount.getInstance().getAccessToken();
        HttpRequest.createWithTag(baseUrl + "/cuauth/unbindThirdSource?access_token=" + access_token, headers,
                object.toString(), new ResponseListener() {

                    @Override
                    public void onResponse(String paramString) {
                        lastResponse = paramString;
                        LogUtils.info(LogTags.TAG, "unBindPhone : " + paramString);
                        try {
                            JSONObject obj = new JSONObject(paramString);
                            int code = obj.optInt("code", -1);
                            String msg = obj.optString("msg", "");
                            if (code == 200) {
                                callback.onResult(code, msg + paramString);

                            } else {
                                callback.onResult(code, msg + paramString);
                            }
                            LogUtils.debug(LogTags.TAG, code + msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(10010, e.toString());
                        }
                    }
                }).post();
    }

    /**
     * 上传图片
     */
    public void uploadPic(ArrayList<String> files, final UpLoadPicCallback callback) {
        // Uploads the files through ImageUploader and treats the response as comma-separated URLs.
        // "u1,u2" gives code 200 and two entries; an empty body gives 10010 with one empty entry,
        // since splitting "" returns an array holding one empty string.
        String url = baseUrl + "/common/uploadPic";
        new ImageUploader(context).upload(url, files, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                LogUtils.info(LogTags.TAG, "uploadPic : " + s);
                try {
                    String[] split = s.split(",");
                    int code = s.isEmpty() ? 10010 : 200;
                    callback.onResult(code, split);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, null);
                }
            }
        });
    }

    String getWxAppId() {
        return wxAppId;
    }

    RemoteConfig getLoginConfig() {
        return loginConfig;
    }

    private void chooseLoginPage(Activity activity, UnicomLoginCallback callback) {
        // Picks the path for launchUnicomLoginPage. The number is looked up first, through
        // launchLoginAfterPhone, only when getStatus returns "", defaultOnekeyLogin is 1, a mobile
        // SIM is reported, mobile data is enabled, and the active network is mobile or Wi-Fi.
        // Every other combination opens UnicomLoginActivity directly.
        String simStatus = SimInfoUtils.getStatus(context);
        if (simStatus.equals("")) {
            if (defaultOnekeyLogin == 1) {
                boolean mobileSimInsert = SimInfoUtils.isMobileSimInserted(context);
                if (mobileSimInsert) {
                    // startLoading is signalled as soon as a mobile SIM is found, for callbacks
                    // that support it. endLoading is sent from launchLoginAfterPhone.
                    if (callback instanceof UnicomLoginCallbackWithLoading) {
                        ((UnicomLoginCallbackWithLoading) callback).startLoading();
                    }
                    boolean networkAvailable = isNetworkAvailable(context);
                    boolean mobileEnabled = isMobileEnabled(context);
                    boolean wifiConnected = isWifiConnected(activity);
                    // isMobileEnabled defaults to true when the setting cannot be read, so in that
                    // case the lookup path is taken whenever a mobile or Wi-Fi network is active.
                    if (mobileEnabled) {
                        if (networkAvailable) {
                            launchLoginAfterPhone(activity, callback);
                        } else if (wifiConnected) {
                            launchLoginAfterPhone(activity, callback);
                        } else {
                            launchUnicomLoginActivity(activity, callback);
                        }
                    } else {
                        launchUnicomLoginActivity(activity, callback);
                    }
                } else {
                    launchUnicomLoginActivity(activity, callback);
                }
            } else {
                launchUnicomLoginActivity(activity, callback);
            }
        } else {
            launchUnicomLoginActivity(activity, callback);
        }
    }


    private void postToMainThread(final String data) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {


            }
        });
    }

    private void checkOperatorAuth(final Activity activity, final UnicomGroupCallback callback) {
        // Asks DialogManager for a number pre-check with the argument 5000 and keeps the reported
        // operatorType for onekeyLogin. resultCode "0" with a non-null activity starts the one-key
        // dialog. Any other code, a null activity or an unparsable result opens the ordinary login
        // page.
        DialogManager.getInstance().preGetNumber(5000, new LoginResultCallback() {
            @Override
            public void onResult(String paramString) {
                try {
                    JSONObject object = new JSONObject(paramString);
                    String resultCode = object.optString("resultCode");
                    String resultData = object.optString("resultData");
                    operatorType = object.optString("operatorType");
                    if ("0".equals(resultCode)) {
                        if (activity != null) {
                            startOneKeyLogin(activity, callback);
                        } else {
                            launchLoginPage(activity, callback);
                        }
                    } else {
                        launchLoginPage(activity, callback);
                    }
                } catch (Exception e) {
                    launchLoginPage(activity, callback);
                }
            }
        });

    }

    private void decryptData(String data, ResponseListener listener) {
        // GET to /unity/decryptData, with the fetched result as the data parameter. The caller's
        // listener parses the response.
        Map<String, String> params = new HashMap<>();
        params.put("data", data);
        HttpRequest.create(baseUrl + "/unity/decryptData",
                params, listener).get();
    }

    void registerByUsername(String userName, String pwd, String randomStr, String imageCode, RegisterCallback callback) {
        // Passes an empty access token, which the full version leaves out of the request.
        registerByUsername(userName, pwd, randomStr, imageCode, "", callback);
    }

    private void fetchUserInfo(String token, final RefreshUserInfoCallback callback) {
        // GET /user/getUserInfo with access_token in the map. On 200, the data object replaces the
        // stored profile. The callback gets code and msg, or 10010 with the exception text when
        // parsing fails.
        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", token);
        HttpRequest.create(baseUrl + "/user/getUserInfo", headers, new ResponseListener() {

            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "refreshUserInfoActual : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    if (code == 200) {
                        UserInfo mUserInfo = UserInfo.parseJson(obj.optJSONObject("data"));
                        mUserInfo.save(context);

                    }
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }

        }).get();
    }

    private void getJson(String url, ResponseListener listener) {
        // GET of an absolute URL with no parameters. getPhoneNumber uses it while the process is
        // bound to mobile data.
        Map<String, String> params = new HashMap<>();
        HttpRequest.create(url, params, listener).get();
    }



    private void loadLoginConfig() {
        // Runs a config query and, in its callback, copies the RemoteConfig values into this
        // object's fields whatever the result code. The clause lists are appended to, not
        // replaced.
        getInstance().queryLoginConfig(new QueryNetConifgCallback() {

            @Override
            public void onResult(int code, String response) {
                RemoteConfig remoteConfig = UnicomAccount.getInstance().getLoginConfig();
                loginWayFlags = remoteConfig.loginWay;
                secondLoginWayFlags = remoteConfig.secondLoginWay;
                defaultOnekeyLogin = remoteConfig.defaultOnekeyLogin;
                groupLoginFlag = remoteConfig.configVersion;
                findPwdWayFlags = remoteConfig.resetWay;
                registWayFlags = remoteConfig.registerWay;
                clauseNames.addAll(remoteConfig.clauseNameList);
                clauseUrls.addAll(remoteConfig.clauseUrlList);
            }
        });
    }

    private void postUpdateUserInfo(JSONObject data, final UpdateUserInfoCallback callback) {
        // Without a valid token, it reports 10010 and sends no request. Otherwise it posts the
        // profile JSON with the token in the parameter map. On 200 it refreshes the stored profile
        // and then reports the update's own code and msg, ignoring the refresh outcome; other
        // codes are reported at once.
        String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.onResult(10010, "");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", token);

        HttpRequest.createWithTag(baseUrl + "/user/updateUserInfo", params,
                data.toString(), new ResponseListener() {
                    @Override
                    public void onResponse(String paramString) {
                        LogUtils.info(LogTags.TAG, "updateUserInfo : " + paramString);
                        try {
                            JSONObject obj = new JSONObject(paramString);
                            int code = obj.optInt("code", -1);
                            String msg = obj.optString("msg", "");
                            if (code == 200) {
                                refreshUserInfo(new RefreshUserInfoCallback() {
                                    @Override
                                    public void onResult(int i, String s) {
                                        callback.onResult(code, msg);
                                    }
                                });
                            } else {
                                callback.onResult(code, msg);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(10010, e.toString());
                        }
                    }
                }).post();
    }

    private void requestAccessToken(final int appType, ResponseListener listener) {
        // First step of getPhoneNumber: GET /unity/accessToken with appType and clientId. The
        // response's data is the URL fetched next.
        Map<String, String> params = new HashMap<>();
        params.put("appType", Integer.toString(appType));
        params.put("clientId", clientId);
        HttpRequest.create(baseUrl + "/unity/accessToken", params, listener).get();
    }

    private void requestIntegralList(final UserIntegralCallback callback, String... params) {
        // params is positional (pageNo, pageSize, type, beginTime, endTime) and must hold five
        // entries, since indexes 0 to 4 are read. Without a valid token, it reports 10010 and
        // sends no request.
        String token = getAccessToken();
        if (TextUtils.isEmpty(token)) {
            callback.onResult(10010, "");
            return;
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("access_token", token);

        JSONObject par = new JSONObject();
        try {
            // Values go into the body as strings, so getUserIntegralList(1, 20, cb) sends
            // {"pageNo":"1","pageSize":"20"}, and passing type 3 adds "type":"3".
            par.put("pageNo", params[0]);
            par.put("pageSize", params[1]);

            if (!TextUtils.isEmpty(params[2])) {
                par.put("type", params[2]);
            }

            if (!TextUtils.isEmpty(params[3])) {
                par.put("beginTime", params[3]);
            }

            if (!TextUtils.isEmpty(params[4])) {
                par.put("endTime", params[4]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpRequest.createWithTag(baseUrl + "/integral/getUserIntegralList", headers, par.toString(), new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "getUserIntegralList : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    // On 200, the callback gets the whole body so the caller can parse the list
                    // itself; otherwise it gets msg.
                    if (code == 200) {
                        callback.onResult(code, paramString);
                    } else {
                        callback.onResult(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).post();
    }

    private void launchUnicomLoginActivity(Activity activity, final UnicomLoginCallback callback) {
        // The "first" extra is set to "first". launchLoginAfterPhone sets it to "aaa" and adds the
        // phone when a number was found. Every result code is reported with lastResponse.
        Bundle mBundle = new Bundle();
        mBundle.putString("first", "first");
        ActivityLauncher.getInstance().with(activity)
                .target(UnicomLoginActivity.class)
                .extras(mBundle)
                .start(new ActivityResultListener() {

                    @Override
                    public void onActivityResult(final int resultCode, Intent data) {
                        if (resultCode == 200) {
                            callback.onResult(resultCode, lastResponse);
                        } else {
                            callback.onResult(resultCode, lastResponse);
                        }

                    }
                });
    }

    private boolean isWifiConnected(Context context){
        // Checks only the active network's type, not whether it is connected.
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            return true;
        }

        return false;


    }

    void startWeiboLogin(final Activity activity, Handler handler, final UnicomLoginCallback callback) {
        // Without a Weibo app id, it reports 10011 at once. Otherwise it keeps the handler and
        // callback for SelfWbAuthListener, installs the SDK with an AuthInfo built from the app id
        // and redirect URL, and starts authorization. The activity's results must be forwarded to
        // handleWeiboResult for the authorization to complete.
        if (TextUtils.isEmpty(weiboAppId)) {
            LogUtils.debug(LogTags.TAG, "weiboAppId is not set!");
            callback.onResult(10011, "");
            return;
        }
        weiboHandler = handler;
        AuthInfo authInfo = new AuthInfo(activity, weiboAppId, weiboUrl, null);

        WeiboSdkInitializer.install(activity, authInfo);

        weiboAuth = new WeiboAuth(activity);

        loginCallback = callback;
        weiboAuth.authorize(new SelfWbAuthListener());


        // Created after authorization has started, and given the same callback.
        weiboSsoHandler = new WeiboLoginAgent(activity, weiboAppId);
        weiboSsoHandler.setCallback(callback);

    }

    void handleWeiboResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the WeiboAuth created in startWeiboLogin. Before that call,
        // it does nothing.
        WeiboAuth auth = weiboAuth;
        if (auth != null) {
            auth.handleActivityResult(requestCode, resultCode, data);
        }
    }

    void registerLoginReceiver(Context context, BroadcastReceiver receiver) {
        // Registers with LocalBroadcastManager for this action, so only broadcasts sent through
        // LocalBroadcastManager in this process arrive. Unregistering is left to the caller.
        IntentFilter filter = new IntentFilter("cn.wo.account.LOGIN_RESULT");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Receives the outcome from WeiboAuth. Cancel and failure only show a toast and never call
     * loginCallback. On success, the work moves to the thread of weiboHandler before the server
     * login starts.
     */
    private class SelfWbAuthListener implements WeiboAuthListener {

        private void updateTokenView(boolean hasExisted) {
            Date date =
                    new Date(weiboToken.getExpiresTime());
            String format =
                    new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
        }

        @Override
        public void cancel() {
            ToastUtils.show(context, "");
        }

        @Override
        public void onFailure(WeiboException e) {
            ToastUtils.show(context, "");
        }

        @Override
        public void onSuccess(final WeiboToken token) {
            // weiboHandler must already be set by startWeiboLogin; the Runnable runs on that
            // handler's looper.
            weiboHandler.post(new Runnable() {
                public void run() {
                    weiboToken = token;
                    // A session that is not valid ends here without any callback.
                    if (weiboToken.isSessionValid()) {
                        updateTokenView(false);
                        ToastUtils.show(context, "");
                        LogUtils.debug(LogTags.TAG, "微博Token------" + token.getUid());
                        // Sends the SDK token and uid to the server and forwards the result to the
                        // callback saved by startWeiboLogin.
                        getInstance().loginWithWeibo(token.getToken(), token.getUid(), new UnicomLoginCallback() {
                            @Override
                            public void onResult(int i, String s) {
                                LogUtils.debug(LogTags.TAG, "" + i + "----" + s);
                                loginCallback.onResult(i, s);
                            }
                        });
                        // The Weibo token is persisted once the server login has been issued,
                        // whatever that login returns.
                        WeiboTokenKeeper.writeToken(context, weiboToken);
                    }
                }
            });
        }
    }

    void startQqLogin(Activity activity, UnicomLoginCallback callback) {
        // Without a QQ app id, it reports 10011. Otherwise a new QqLoginAgent replaces any earlier
        // one and receives the callback through login.
        if (TextUtils.isEmpty(qqAppId)) {
            LogUtils.debug(LogTags.TAG, "qqAppId is not set!");
            callback.onResult(10011, "");
            return;
        }



        qqAuthHandler = new QqLoginAgent(context, qqAppId);
        qqAuthHandler.login(activity, callback);


    }

    void handleQqResult(int requestCode, int resultCode, Intent data) {
        // startQqLogin must have run first, since qqAuthHandler is only assigned there.
        qqAuthHandler.handleActivityResult(requestCode, resultCode, data);
        LogUtils.info(LogTags.TAG, requestCode + "   " + resultCode + "   " + data);
    }

    void loginWithWeibo(String weiboToken, String weiboUid, final UnicomLoginCallback callback) {
        // Server login with the Weibo token and uid. On 200, isLogin is set to 2 before anything
        // else. If data.toBindMobile is true, or absent (the default is true), the callback gets
        // 10012 with data as text, the DialogManager authorization is closed, and nothing is
        // stored. Otherwise the profile and token are saved and the callback receives the full
        // body.
        Map<String, String> params = new HashMap<>();
        params.put("weiboToken", weiboToken);
        params.put("weiboUid", weiboUid);
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);


        HttpRequest.create(baseUrl + "/cuauth/weiboLogin", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "realWebLogin : " + paramString);
                lastResponse = paramString;
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String response = obj.optString("msg", "");
                    if (code == 200) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 2);
                        editor.commit();
                        JSONObject data = obj.optJSONObject("data");
                        if (data.optBoolean("toBindMobile", true)) {
                            callback.onResult(10012, data.toString());
                            DialogManager.getInstance().quitAuth();
                        } else {
                            UserInfo userInfo = UserInfo.parseJson(data.optJSONObject("userInfo"));
                            userInfo.save(context);
                            TokenInfo tokenInfo = TokenInfo.fromJson(data.optJSONObject("accessTokenInfo"));
                            tokenInfo.save(context);
                            callback.onResult(code, lastResponse);
                        }
                    } else {
                        callback.onResult(code, lastResponse);
                    }
                } catch (Exception e) {
                    LogUtils.debug(LogTags.TAG, "Exception" + e.toString());
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }



    void startOneKeyLogin(final Activity activity, final UnicomGroupCallback mCallback) {
        // Runs the operator's one-key dialog built by LoginUiHelper and maps its resultCode. "0"
        // parses resultData for access_token, stores it and calls onekeyLogin; "1" reports 1; "2"
        // reports 0; "3" falls back to the ordinary login page. Each mapped case resets
        // LoginUiHelper.privacyChecked, and any other code gives no callback.
        LoginUiHelper.setupLoginOptions(context, activity,mCallback);

        DialogManager.getInstance().loginAuth(LoginUiHelper.buildLoginDialog(context),new LoginResultCallback(){

            @Override
            public void onResult(String paramString) {
                postToMainThread(paramString);
                try {
                    JSONObject object = new JSONObject(paramString);
                    String resultCode = object.optString("resultCode");
                    final String resultData = object.optString("resultData");
                    if("0".equals(resultCode)){
                        JSONObject data = new JSONObject(resultData);
                        String accessTokenValue = data.optString("access_token");
                        String expiresInValue = data.optString("expires_in");
                        // onekeyLogin reads this field, so it has to be assigned before the call
                        // below.
                        accessToken = accessTokenValue;
                        UnicomAccount.getInstance().onekeyLogin(new UnicomAccount.OneKeyLoginCallback() {
                            @Override
                            public void onResult(int code, String s, String t) {
                                if (code == 200) {
                                    if (getInstance().eventListener != null)
                                        getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_LOGIN, null);
                                    // On success the caller gets the full server body. On failure
                                    // it gets the dialog's resultData instead of the server's
                                    // response.
                                    mCallback.onResult(code, s);
                                    LoginUiHelper.privacyChecked= false;
                                } else {
                                    mCallback.onResult(code, resultData);
                                    LoginUiHelper.privacyChecked = false;
                                }
                            }
                        });
                    }else if("1".equals(resultCode)){
                        mCallback.onResult(Integer.parseInt(resultCode), resultData);
                        LoginUiHelper.privacyChecked = false;
                    }else if("2".equals(resultCode)){

                        mCallback.onResult(0,resultData);
                        LoginUiHelper.privacyChecked = false;
                    }else if("3".equals(resultCode)){
                        launchLoginPage(activity, mCallback);
                        LoginUiHelper.privacyChecked = false;
                    }

                }catch(Exception e){
                    // A parse failure only shows the exception text in a toast; mCallback is not
                    // called.
                    ToastUtils.show(context, e.toString());
                    e.printStackTrace();
                }

                // Runs after every dialog result, including while onekeyLogin is still waiting for
                // its response and after an exception.
                DialogManager.getInstance().quitAuth();


            }
        });
    }

    void queryLoginConfig(final QueryNetConifgCallback callback) {
        // Once syncNetConfig is set, the call is answered from cache with 200. Otherwise it GETs
        // /client/getLoginInfo with clientId and clientType "3" and rebuilds loginConfig from
        // data.
        if (loginConfig != null && loginConfig.syncNetConfig) {
            final int code = 200;
            final String text = "从缓存中获取配置成功";
            callback.onResult(code, text);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientType", "3");
        HttpRequest.create(baseUrl + "/client/getLoginInfo", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    final String msg = obj.optString("msg", "");
                    if (code == 200) {
                        // reset runs first, so each fetch starts from the reset state of
                        // RemoteConfig before the clauses and flags are added.
                        loginConfig.reset();
                        final JSONObject data = obj.optJSONObject("data");
                        JSONArray clauseArray = data.optJSONArray("clauses");
                        // clauses must be present. A 200 without data or clauses throws into the
                        // catch, which resets the config and reports 10010.
                        for (int i = 0; i < clauseArray.length(); i++) {
                            JSONObject clauseObject = clauseArray.optJSONObject(i);
                            String clause = clauseObject.optString("clauseName");
                            String url = clauseObject.optString("clauseUrl");
                            loginConfig.clauseNameList.add(clause);
                            loginConfig.clauseUrlList.add(url);
                        }
                        String supportWay = data.optString("loginWay");
                        int defaultMethod = data.optInt("defaultOnekeyLogin");
                        // Written straight into the field here, as well as into loginConfig
                        // further down.
                        defaultOnekeyLogin = defaultMethod;
                        String checkAgreeMent = data.optString("checkAgreement");
                        String loginWay1 = data.optString("loginWay1");
                        String findPwdWay = data.optString("findPwdWay");
                        String registerWay = data.optString("registWay");
                        String serverUrl = data.optString("netAppId");
                        String appKey = data.optString("netAppSecret");
                        String configVersion = data.optString("");

                        // The parseFlagBits results are OR-ed into the values left by reset, not
                        // assigned over them.
                        loginConfig.loginWay |= ValidationUtils.parseFlagBits(supportWay);
                        loginConfig.secondLoginWay |= ValidationUtils.parseFlagBits(loginWay1);
                        loginConfig.resetWay |= ValidationUtils.parseFlagBits(findPwdWay);
                        loginConfig.registerWay |= ValidationUtils.parseFlagBits(registerWay);
                        loginConfig.serverUrl = serverUrl;
                        loginConfig.appKey = appKey;
                        loginConfig.configVersion = configVersion;
                        // DialogManager is initialised only when both netAppId and netAppSecret
                        // are non-empty.
                        if (!serverUrl.equals("") && !appKey.equals("")) {
                            DialogManager.getInstance().init(context, serverUrl, appKey);
                        }
                        loginConfig.defaultOnekeyLogin = defaultMethod;
                        // parseInt turns "1" into 1, but a missing or non-numeric checkAgreement
                        // throws NumberFormatException into the catch before syncNetConfig is set.
                        loginConfig.checkAgreement = Integer.parseInt(checkAgreeMent);
                        // Set only after all earlier steps succeed; later calls then take the
                        // cached branch at the top.
                        loginConfig.syncNetConfig = true;
                        if (themeConfig == null) {
                            themeConfig = new ThemeConfig();
                        }
                        String colorStr = data.optString("newColor");
                        if (!TextUtils.isEmpty(colorStr)) {
                            // parseColor accepts forms such as "#RRGGBB", so "#FF0000" gives
                            // opaque red. An invalid string throws IllegalArgumentException into
                            // the catch, which resets loginConfig after syncNetConfig has already
                            // been set.
                            int color = Color.parseColor(colorStr);
                            themeConfig.setColor(color);
                        }
                        themeConfig.setText(data.optString("logoUrl"));

                        callback.onResult(code, msg);
                    } else {
                        callback.onResult(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.debug(LogTags.TAG, "Exception..." + e.toString());
                    loginConfig.reset();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();

    }

    void launchLoginPage(Activity activity, UnicomGroupCallback callback) {
        // Same launch as launchUnicomLoginActivity, but reporting to a UnicomGroupCallback.
        Bundle mBundle = new Bundle();
        mBundle.putString("first", "first");
        ActivityLauncher
                .getInstance()
                .with(activity)
                .target(UnicomLoginActivity.class)
                .extras(mBundle)
                .start(new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int resultCode, final Intent data) {
                        if (resultCode == 200) {
                            callback.onResult(resultCode, lastResponse);
                        } else {
                            callback.onResult(resultCode, lastResponse);
                        }
                    }
                });
    }

    private void launchLoginAfterPhone(final Activity activity, final UnicomLoginCallback callback) {
        // Looks up the number first. On 200, it opens UnicomLoginActivity with the number and
        // "first" set to "aaa"; otherwise with "first" set to "first". Afterwards it ends the
        // loading state started in chooseLoginPage.
        getInstance().getPhoneNumber(new GetPhoneNumberCallback() {
            @Override
            public void onResult(int response, final String msg) {
                // A result that arrives when no launch is pending is ignored entirely, including
                // the endLoading call.
                if (!unicomLoginPending) {
                    return;
                }
                // Cleared before launching, so a second result for the same request cannot open
                // another page.
                unicomLoginPending = false;

                if (response == 200) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("first", "aaa");
                    mBundle.putString("phone", msg);
                    ActivityLauncher.getInstance().with(activity)
                            .extras(mBundle).target(UnicomLoginActivity.class).start(new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode == 200) {
                                callback.onResult(resultCode, lastResponse);
                            } else {
                                callback.onResult(resultCode, lastResponse);
                            }
                        }
                    });
                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("first", "first");
                    ActivityLauncher.getInstance().with(activity)
                            .extras(mBundle).target(UnicomLoginActivity.class).start(new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            if (resultCode == 200) {
                                callback.onResult(resultCode, lastResponse);
                            } else {
                                callback.onResult(resultCode, lastResponse);
                            }
                        }
                    });
                }
                if (callback instanceof UnicomLoginCallbackWithLoading) {
                    ((UnicomLoginCallbackWithLoading) callback).endLoading();
                }
            }
        });
    }

    /**
     * Username and password login with RSA-encrypted credentials and a fixed appType of "1". A 200
     * writes isLogin 2 and then branches. When toBindMobile is true or absent, the caller is asked
     * to bind a mobile with 10012 and data; otherwise profile and token are saved and msg is
     * reported.
     */
    void loginWithAccount(String uname, String pwd, final AccountLoginCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        String username = null;
        String password = null;
        try {
            username = RsaEncryptor.encrypt(uname);
            password = RsaEncryptor.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("username", username);
        params.put("password", password);
        params.put("appType", "1");
        HttpRequest.create(baseUrl + "/cuauth/accountLogin", params, new ResponseListener() {

            @Override
            public void onResponse(String paramString) {
                lastResponse = paramString;
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String responseText = obj.optString("msg", "");
                    if (code == 200) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 2);
                        editor.commit();
                        JSONObject data = obj.optJSONObject("data");
                        if (data.optBoolean("toBindMobile", true)) {
                            callback.onResult(10012, data.toString());
                        } else {
                            UserInfo userInfo = UserInfo.parseJson(data.optJSONObject("userInfo"));
                            userInfo.save(context);
                            TokenInfo tokenInfo = TokenInfo.fromJson(data.optJSONObject("accessTokenInfo"));
                            tokenInfo.save(context);
                            callback.onResult(code, responseText);
                        }
                    } else {
                        callback.onResult(code, responseText);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    callback.onResult(10010, e1.toString());
                }

            }
        }).get();
    }

    /**
     * Trades the authorization code for a session, sending the appType field rather than "1". The
     * 200 handling matches loginWithWeibo but does not close the DialogManager authorization. The
     * callback receives lastResponse, which at that moment is this response's body.
     */
    void getWechatAccessToken(String code, final UnicomGroupCallback vcallback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        params.put("code", code);
        params.put("appType", Integer.toString(appType));
        HttpRequest.create(baseUrl + "/cuauth/wechatLogin", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "wechatLogin : " + paramString);
                lastResponse = paramString;
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    if (code == 200) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 2);
                        editor.commit();
                        JSONObject data = obj.optJSONObject("data");
                        if (data.optBoolean("toBindMobile", true)) {
                            vcallback.onResult(10012, data.toString());
                        } else {
                            UserInfo userInfo = UserInfo.parseJson(data.optJSONObject("userInfo"));
                            userInfo.save(context);
                            TokenInfo tokenInfo = TokenInfo.fromJson(data.optJSONObject("accessTokenInfo"));
                            tokenInfo.save(context);
                            vcallback.onResult(code, lastResponse);
                        }
                    } else {
                        vcallback.onResult(code, lastResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    vcallback.onResult(10010, e.toString());
                }
            }
        }).get();
    }

    /**
     * Binds a mobile to the account identified by uid and randomStr, sending the mobile and
     * smscode RSA-encrypted. On 200, the returned profile and token are saved before the callback
     * gets msg.
     */
    void bindMobile(String uid, String randomStr, String phone, String smsCode, final BindPhoneCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);
        params.put("uid", uid);
        params.put("randomStr", randomStr);
        String mobile = null;
        String encryptedCode = null;
        try {
            mobile = RsaEncryptor.encrypt(phone);
            encryptedCode = RsaEncryptor.encrypt(smsCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("mobile", mobile);
        params.put("smscode", encryptedCode);
        params.put("appType", "1");
        HttpRequest.create(baseUrl + "/cuauth/bindMobile", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                lastResponse = paramString;
                LogUtils.debug(LogTags.TAG, "bindPhone：" + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String responseText = obj.optString("msg", "");
                    if (code == 200) {
                        JSONObject data = obj.optJSONObject("data");
                        UserInfo userInfo = UserInfo.parseJson(data.optJSONObject("userInfo"));
                        userInfo.save(context);
                        TokenInfo tokenInfo = TokenInfo.fromJson(data.optJSONObject("accessTokenInfo"));
                        tokenInfo.save(context);
                    }
                    callback.onResult(code, responseText);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }

    void registerByMobile(String mobile, String smsCode, String pwd, RegisterCallback callback) {
        // Passes an empty access token, which the full version leaves out of the request.
        registerByMobile(mobile, smsCode, pwd, "", callback);
    }

    /**
     * Registers with RSA-encrypted mobile, code and password, adding access_token only when one is
     * given. The callback gets code and msg only, and nothing is stored locally.
     */
    void registerByMobile(String mobile, String smsCode, String pwd, String accessToken, final RegisterCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        String encryptedMobile = null;
        String encryptedCode = null;
        String encryptedPassword = null;
        try {
            encryptedMobile = RsaEncryptor.encrypt(mobile);
            encryptedCode = RsaEncryptor.encrypt(smsCode);
            encryptedPassword = RsaEncryptor.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("mobile", encryptedMobile);
        params.put("code", encryptedCode);
        params.put("password", encryptedPassword);
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        HttpRequest.create(baseUrl + "/cuauth/mobileRegister", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "upgradeByMobile : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();

    }

    void registerByEmail(String email, String code, String pwd, RegisterCallback callback) {
        // Passes an empty access token, which the full version leaves out of the request.
        registerByEmail(email, code, pwd, "", callback);
    }

    /**
     * Same flow as registerByMobile, with the email encrypted in place of the mobile, sent to
     * emailRegister.
     */
    void registerByEmail(String email, String code, String pwd, String accessToken, final RegisterCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        String encryptedEmail = null;
        String encryptedCode = null;
        String encryptedPassword = null;
        try {
            encryptedEmail = RsaEncryptor.encrypt(email);
            encryptedCode = RsaEncryptor.encrypt(code);
            encryptedPassword = RsaEncryptor.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("email", encryptedEmail);
        params.put("code", encryptedCode);
        params.put("password", encryptedPassword);
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        HttpRequest.create(baseUrl + "/cuauth/emailRegister", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "upgradeByEmail : " + paramString);
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }

    /**
     * Registers with RSA-encrypted username and password. randomStr and imageCode are added
     * together, and only when randomStr is non-empty.
     */
    void registerByUsername(String userName, String pwd, String randomStr, String imageCode, String accessToken, final RegisterCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        String username = null;
        String password = null;
        try {
            username = RsaEncryptor.encrypt(userName);
            password = RsaEncryptor.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("username", username);
        params.put("password", password);
        if (!TextUtils.isEmpty(randomStr)) {
            params.put("randomStr", randomStr);
            params.put("imageCode", imageCode);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            params.put("access_token", accessToken);
        }
        HttpRequest.create(baseUrl + "/cuauth/usernameRegister", params, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                LogUtils.info(LogTags.TAG, "upgradeByUsername : " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }

    /**
     * Reports data.required on 200. Any other code, a missing data object or a parse failure
     * reports false.
     */
    void checkImageCodeNeeded(final NeedImageCodeCallback callback) {
        Map<String, String> header = new HashMap<>();
        HttpRequest.create(baseUrl + "/cuauth/isNeedImageCode", header, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                LogUtils.info(LogTags.TAG, "isNeedImageCode : " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    if (code == 200) {
                        JSONObject data = obj.optJSONObject("data");
                        boolean isNeed = data.optBoolean("required");
                        callback.onResult(isNeed);
                    } else {
                        callback.onResult(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(false);
                }
            }
        }).get();
    }

    /**
     * Unlike the registration and reset calls, the email is sent unencrypted here, with emailType
     * as a decimal string.
     */
    void sendEmailCode(String email, int emailType, final SendEmailCodeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        params.put("email", email);
        params.put("emailType", Integer.toString(emailType));
        HttpRequest.create(baseUrl + "/cuauth/sendEmailCode", params, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                LogUtils.info(LogTags.TAG, "sendEmailCode : " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }

    /**
     * Resets the password with RSA-encrypted mobile, code and new password. The callback gets code
     * and msg, and no stored state changes.
     */
    void resetPwdByMobile(String mobile, String smsCode, String pwd, final ResetPwdCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        String encryptedMobile = null;
        String encryptedCode = null;
        String encryptedPassword = null;
        try {
            encryptedMobile = RsaEncryptor.encrypt(mobile);
            encryptedCode = RsaEncryptor.encrypt(smsCode);
            encryptedPassword = RsaEncryptor.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("mobile", encryptedMobile);
        params.put("code", encryptedCode);
        params.put("password", encryptedPassword);
        HttpRequest.create(baseUrl + "/cuauth/modifyPwdByMobile", params, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                LogUtils.info(LogTags.TAG, "resetPwdByMobile : " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }

    /**
     * Email counterpart of resetPwdByMobile, sent to modifyPwdByEmail with the email, code and
     * password encrypted.
     */
    void resetPwdByEmail(final String email, String code, String pwd, final ResetPwdCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", clientId);
        String encryptedEmail = null;
        String encryptedCode = null;
        String encryptedPassword = null;
        try {
            encryptedEmail = RsaEncryptor.encrypt(email);
            encryptedCode = RsaEncryptor.encrypt(code);
            encryptedPassword = RsaEncryptor.encrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("email", encryptedEmail);
        params.put("code", encryptedCode);
        params.put("password", encryptedPassword);
        HttpRequest.create(baseUrl + "/cuauth/modifyPwdByEmail", params, new ResponseListener() {
            @Override
            public void onResponse(String s) {
                LogUtils.info(LogTags.TAG, "resetPwdByEmail : " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.optInt("code", -1);
                    String msg = obj.optString("msg", "");
                    callback.onResult(code, msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }

    /**
     * Server login with the QQ token. The 200 handling matches loginWithWeibo, without the
     * DialogManager call.
     */
    void loginWithQQ(String qqToken, String qqUid, final UnicomLoginCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("qqToken", qqToken);
        params.put("", qqUid);
        params.put("clientId", clientId);
        params.put("clientSecret", clientSecret);

        HttpRequest.create(baseUrl + "/cuauth/qqLogin", params, new ResponseListener() {
            @Override
            public void onResponse(String paramString) {
                LogUtils.info(LogTags.TAG, "realQQLogin : " + paramString);
                lastResponse = paramString;
                try {
                    JSONObject obj = new JSONObject(paramString);
                    int code = obj.optInt("code", -1);
                    String response = obj.optString("msg", "");
                    if (code == 200) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("isLogin", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isLogin", 2);
                        editor.commit();
                        JSONObject data = obj.optJSONObject("data");
                        if (data.optBoolean("toBindMobile", true)) {
                            callback.onResult(10012, data.toString());
                        } else {
                            UserInfo userInfo = UserInfo.parseJson(data.optJSONObject("userInfo"));
                            userInfo.save(context);
                            TokenInfo tokenInfo = TokenInfo.fromJson(data.optJSONObject("accessTokenInfo"));
                            tokenInfo.save(context);
                            callback.onResult(code, lastResponse);
                        }
                    } else {
                        callback.onResult(code, lastResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(10010, e.toString());
                }
            }
        }).get();
    }


    /**
     * Opens BindPhoneActivity with uid and randomStr as extras and reports lastResponse for every
     * result code.
     */
    public void launchBindPhonePage(Activity activity, String uid, String randomStr, final UnicomLoginCallback callback) {
        Bundle mBundle = new Bundle();
        mBundle.putString("uid", uid);
        mBundle.putString("randomStr", randomStr);
        ActivityLauncher.getInstance().with(activity)
                .extras(mBundle).target(BindPhoneActivity.class).start(new ActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == 200) {
                    callback.onResult(resultCode, lastResponse);
                } else {
                    callback.onResult(resultCode, lastResponse);
                }
            }
        });
    }

    /**
     * When getDataEnabled is true on API 21 and above, it asks for a cellular internet network and
     * binds the process to it when the network arrives, saving the callback in networkCallback.
     * This method does not release the binding.
     */
    private void requestMobileNetwork(){
        if (getDataEnabled(context)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder1 = new NetworkRequest.Builder();
                builder1.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder1.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest request = builder1.build();
                connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {

                    @Override
                    public void onAvailable(Network network) {

                        super.onAvailable(network);
                        try{
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                connectivityManager.bindProcessToNetwork(network);
                            } else
                            {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                            networkCallback = this;
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * With mobile data off and OneKeyLoginActivity.isWifiAvailable true, it binds the process to a
     * Wi-Fi internet network in the same way. Exceptions while binding are only logged.
     */
    private void requestWifiNetwork(){
        if (!getDataEnabled(context)) {
            if(OneKeyLoginActivity.isWifiAvailable(context)){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkRequest.Builder builder1 = new NetworkRequest.Builder();
                    builder1.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                    builder1.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                    NetworkRequest request = builder1.build();
                    connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {

                        @Override
                        public void onAvailable(Network network) {

                            super.onAvailable(network);
                            try{
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    connectivityManager.bindProcessToNetwork(network);
                                } else
                                {
                                    ConnectivityManager.setProcessDefaultNetwork(network);
                                }
                                networkCallback = this;
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    });
                }

            }
        }
    }

    interface SendEmailCodeCallback {
        void onResult(int code, String msg);
    }

    interface ResetPwdCallback {
        void onResult(int code, String msg);
    }

    interface NeedImageCodeCallback {
        void onResult(boolean required);
    }

    interface AccountLoginCallback {
        void onResult(int code, String msg);
    }

    interface RegisterCallback {
        void onResult(int code, String msg);
    }

    interface FinishLoginConifgCallback {
        void onResult(int code);
    }

    interface BindPhoneCallback {
        void onResult(int code, String msg);
    }

    interface QueryNetConifgCallback {
        void onResult(int code, String msg);
    }

    interface WechatLoginCallback {
        void onResult(int code, String msg);
    }

    /**
     * chooseLoginPage calls startLoading once a mobile SIM is found, and launchLoginAfterPhone
     * calls endLoading after the login page opens.
     */
    public interface UnicomLoginCallbackWithLoading extends UnicomLoginCallback {
        void startLoading();

        void endLoading();
    }

    public interface BindPubPhoneCallback {
        void onResult(int code, String msg);
    }

    public interface UnBindPhoneCallback {
        void onResult(int code, String msg);
    }

    /**
     * loginMethod is "1" when the result comes from smsCodeLogin.
     */
    public interface SMSCodeLoginCallback {
        void onResult(int code, String msg, String loginMethod);
    }

    public interface UpdateUserInfoCallback {
        void onResult(int code, String msg);
    }

    public interface RefreshUserInfoCallback {
        void onResult(int code, String msg);
    }

    public interface RefreshTokenCallback {
        void onResult(int code, String msg);
    }

    public interface LogoutCallback {
        void onResult(int code, String msg);
    }

    /**
     * loginMethod is "2" when the result comes from onekeyLogin.
     */
    public interface OneKeyLoginCallback {
        void onResult(int code, String msg, String loginMethod);
    }

    /**
     * On 200, msg is the phone number; otherwise it is the server's msg or empty text.
     */
    public interface GetPhoneNumberCallback {
        void onResult(int code, String msg);
    }

    public interface GetSMSCodeCallback {
        void onResult(int code, String msg);
    }

    public interface FeedBackCallback {
        void onResult(int code, String msg);
    }

    public interface UnicomGroupCallback {
        void onResult(int code, String msg);
    }

    public interface QQLoginCallback {
        void onResult(int code, String msg);
    }

    /**
     * style and button are read from the top level of the feedback configuration response, not
     * from data.
     */
    public interface FeedConfigCallback {
        void onResult(int code, String msg, JSONObject data, String style, String button);
    }

    /**
     * exps carries the server's msg, and exp is the experience value, 0 when absent or on error.
     */
    public interface UserExpCallback {
        void onResult(int code, String exps, int exp);
    }

    public interface UserIntegralCallback {
        void onResult(int code, String response);
    }

    public interface ShowVerificationCallback {
        void onResult(int code, JSONObject callback);
    }

    /**
     * url holds the comma-separated parts of the upload response.
     */
    public interface UpLoadPicCallback {
        void onResult(int code, String[] url);
    }

    public interface SwitchAccountCallback {
        void onResult(int code, String s);
    }

    /**
     * Besides server codes, results through this interface include 10010 for parse or local
     * failures, 10011 when startWeiboLogin or startQqLogin has no app id, and 10012 when the
     * server asks for mobile binding.
     */
    public interface UnicomLoginCallback {
        void onResult(int code, String s);
    }

    public interface ModifyHeadIconCallback {
        void onResult(int code, String response);
    }

    public interface FeedBeakAddCallback {
        void onResult(int code, String s, JSONObject object);
    }

    public interface initFeedConfigCallback {
        void onResult(int code, String s, JSONObject object);
    }



    public String getVersion() {
        // Fixed version string, logged at the end of init.
        return "1.0";
    }

}
