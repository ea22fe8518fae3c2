/*
 * Shows a one-tap login screen that asks the shared account instance for the device's phone
 * number, displays it, and enables the login button only once the request returns 200. When mobile
 * data is on and Wi-Fi is connected, it requests a cellular network, binds the whole process to it
 * once available, and undoes that binding in onDestroy. It also fetches remote config to build an
 * agreements line with two tappable clause links that open in a web view. Login success stores the
 * login way and returns 200; choosing another method opens a separate login page and returns 222
 * at once. The optional event listener is told when the page appears and disappears, on back, on
 * login and on choosing another method.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import util.LogTags;
import util.LogUtils;

public class OneKeyLoginActivity extends Activity {

    private TextView tvLoneKeyLogin;
    private TextView mPhoneTv;
    private TextView mOtherTv;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    private Boolean isWifi = true;
    private TextView mAgreements;
    /**
     * Template with two %s slots; initAgreements overwrites it with the formatted text, so only
     * the first call can format it.
     */
    private String agreements = "登录即代表您同意《%s》和《%s》";
    private ArrayList<String> clauseNameList = new ArrayList<>();
    /**
     * Parallel to clauseNameList: index 0 and 1 give the URLs for the first and second clause
     * names.
     */
    private ArrayList<String> clauseUrlList = new ArrayList<>();
    private ImageView mBackIv;

    /**
     * 参数拼接到网址上
     *
     * @param url    基础地址
     * @param params 参数
     */
    public static String attachHttpGetParams(String url, LinkedHashMap<String, String> params) {
        // keySet and values of a LinkedHashMap iterate in the same insertion order, so stepping
        // both iterators together keeps each key with its value.
        Iterator<String> keys = params.keySet().iterator();
        Iterator<String> values = params.values().iterator();
        StringBuffer sb = new StringBuffer();
        sb.append("?");
        for (int i = 0; i < params.size(); i++) {
            String value = null;
            try {
                // Only values are URL-encoded and keys go in as given. If encoding throws, value
                // stays null and "key=null" is appended.
                value = URLEncoder.encode(values.next(), "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Example: base "page" with {a:"x y", b:"z"} gives "page?a=x+y&b=z". An empty map
            // gives the base followed by a lone "?".
            sb.append(keys.next() + "=" + value);
            if (i != params.size() - 1) {
                sb.append("&");
            }
        }

        return url + sb.toString();

    }

    /**
     * 设置登录按钮颜色状态
     */
    private void customButton(int color) {
        GradientDrawable normalDrawable = new GradientDrawable();
        // Both states use a 24dp corner radius converted to pixels, giving a pill shape.
        normalDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        normalDrawable.setColor(color);

        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        disableDrawable.setColor(color);
        // The disabled look is the same color at alpha 60 of 255.
        disableDrawable.setAlpha(60);


        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, so the enabled entry must come
        // before the empty catch-all set.
        drawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        drawable.addState(new int[]{}, disableDrawable);
        tvLoneKeyLogin.setBackground(drawable);
    }

    private void finish(int code) {
        setResult(code);
        finish();
    }

    /**
     * 强制网络走数据流量
     */
    private void forceSendRequestByMobileData() {
        // Acts only when mobile data is on and Wi-Fi is connected; otherwise traffic keeps the
        // default route and no callback is registered.
        if (getDataEnabled(this) && isWifiAvailable(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest request = builder.build();
                // Drops any earlier request so repeated calls leave exactly one cellular request
                // registered.
                if (networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Binding the process sends all later connections of the app over
                                // the cellular network, not just the login calls, until this
                                // screen is destroyed. API 23+ uses
                                // bindProcessToNetwork; API 21–22 use the static
                                // setProcessDefaultNetwork.
                                connectivityManager.bindProcessToNetwork(network);
                            } else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // onAvailable fires only after the system brings up a cellular network that
                // provides internet access.
                connectivityManager.requestNetwork(request, networkCallback);
            }
        }

    }

    /**
     * 获取数据流量是否开启
     */
    public static boolean getDataEnabled(Context context) {
        boolean mobileDataEnabled = false;
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Looks up TelephonyManager's getDataEnabled method by reflection. Any failure,
            // including a missing method or a null service, is caught and reported as disabled.
            Method getMobileDataEnabledMethod = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getMobileDataEnabledMethod) {
                mobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(telephonyService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileDataEnabled;
    }

    /**
     * 获取wifi是否开启
     */
    public static boolean getWifiEnabled(Context mContext) {
        WifiManager nWifiManager;
        nWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        return nWifiManager.isWifiEnabled();
    }

    /**
     * 获取wifi否连接
     */
    public static boolean isWiFiActive(Context mContext) {
        WifiManager nWifiManager;
        nWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Counts Wi-Fi as connected only when it is enabled and the connection info has a non-zero
        // IP address; missing info counts as 0.
        WifiInfo nWifiInfo = nWifiManager.getConnectionInfo();
        int nIpAddress = 0;
        if (nWifiInfo == null) {
            nIpAddress = 0;
        } else {
            nIpAddress = nWifiInfo.getIpAddress();
        }
        return (nWifiManager.isWifiEnabled()) && (nIpAddress != 0);
    }

    public static boolean isWifiAvailable(Context mContext) {
        // isWiFiActive already checks isWifiEnabled, so the first check here only repeats that
        // test.
        return getWifiEnabled(mContext) && isWiFiActive(mContext);
    }

    /**
     * 初始化及点击事件处理
     */
    private void initView() {
        tvLoneKeyLogin = findViewById(R.id.tv_login);
        mAgreements = findViewById(R.id.tv_agreements);
        //设置登录按钮是否点击失效
        tvLoneKeyLogin.setEnabled(false);
        mPhoneTv = findViewById(R.id.tv_phone);
        mOtherTv = findViewById(R.id.tv_other);
        mBackIv = findViewById(R.id.iv_back);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UnicomAccount.getInstance().eventListener != null) {
                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_BACK, null);
                }
                // Plain finish, so the caller receives the default RESULT_CANCELED.
                finish();
            }
        });
    }

    /**
     * 获取协议地址
     */
    private void queryClauseUrls() {
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Reads the stored config whatever code comes back, and appends to the lists
                // rather than replacing them.
                RemoteConfig loginConfig = UnicomAccount.getInstance().getLoginConfig();
                clauseNameList.addAll(loginConfig.clauseNameList);
                clauseUrlList.addAll(loginConfig.clauseUrlList);
                //协议处理
                initAgreements();
            }
        });
    }


    /**
     * 处理协议
     */
    private void initAgreements() {
        // Needs at least two clause names and URLs, or the get(0)/get(1) calls throw.
        agreements = String.format(agreements, clauseNameList.get(0), clauseNameList.get(1));
        SpannableString spannableString = new SpannableString(agreements);
        LogUtils.log(LogTags.TAG, "agreements.indexOf(\"《\")" + agreements.indexOf("《"));
        // Each span runs from a bracket to just past its closing bracket. indexOf finds the first
        // pair and lastIndexOf the second, so with names A and B the spans cover "《A》" and "《B》".
        // This holds only if the names themselves contain no such brackets.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("《"), agreements.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(OneKeyLoginActivity.this, clauseUrlList.get(0));

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the link underline without calling super, so the color comes only from
                // the ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("《"), agreements.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(OneKeyLoginActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgreements.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would get no taps; the transparent
        // highlight hides the tap flash.
        mAgreements.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreements.setHighlightColor(Color.TRANSPARENT);
    }


    /**
     * 登录按钮的点击事件
     */
    private void setupLoginBtn() {
        tvLoneKeyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnicomAccount.getInstance().onekeyLogin(new UnicomAccount.OneKeyLoginCallback() {
                    @Override
                    public void onResult(int errCode, String msg, String loginWay) {
                        if (errCode == 200) {
                            if (UnicomAccount.getInstance().eventListener != null) {
                                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_LOGIN, null);
                            }
                            UnicomAccount.getInstance().setLoginWay(loginWay);
                            // Returns 200 as the result, after the login way has been stored on
                            // the shared instance.
                            finish(errCode);
                        } else {
                            Toast.makeText(OneKeyLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * 联通登录的的点击事件
     */
    private void setupOtherBtn() {
        mOtherTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UnicomAccount.getInstance().eventListener != null) {
                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_CHOOSE_OTHER, null);
                }
                UnicomAccount.getInstance().launchUnicomLoginPage(OneKeyLoginActivity.this, new UnicomAccount.UnicomLoginCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code == 200) {
                            //关闭一键登录配置
                            RemoteConfig.setEnabled(false);
                            OneKeyLoginActivity.this.finish(code);
                        }
                    }
                });


                // Closes this screen with result 222 right after launching the other login page,
                // without waiting for that page's callback.
                finish(222);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unicom_account_activity_onkey_login);
        StatusBarUtils.applyStatusBarStyle(this);
        initView();
        // customButton needs tvLoneKeyLogin, so initView must run before it.
        int buttonColor = UnicomAccount.getInstance().getThemeConfig().getColor();
        customButton(buttonColor);
        //登录按钮点击事件处理
        setupLoginBtn();
        setupOtherBtn();
        isWifi = true;
        // First routing attempt; requestPhoneNumber calls it again once the number request has
        // finished.
        forceSendRequestByMobileData();
        queryClauseUrls();
        if (UnicomAccount.getInstance().eventListener != null) {
            UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_PAGE_APPEAR, null);
        }

        requestPhoneNumber();
    }

    /**
     * 获取手机号
     */
    private void requestPhoneNumber() {
        UnicomAccount.getInstance().getPhoneNumber(new UnicomAccount.GetPhoneNumberCallback() {
            @Override
            public void onResult(int errCode, String msg) {
                if (errCode == 200) {
                    mPhoneTv.setText(msg);
                    //设置登录按钮是否点击失效
                    tvLoneKeyLogin.setEnabled(true);
                    //请求手机号之后允许切换网络
                    isWifi = false;
                    // Both outcomes re-run the routing step, which replaces the earlier cellular
                    // request with a new one.
                    forceSendRequestByMobileData();
                } else {
                    Toast.makeText(OneKeyLoginActivity.this, errCode + "   " + msg, Toast.LENGTH_SHORT).show();
                    mPhoneTv.setText("取号失败，请尝试其他方式登陆");
                    //请求手机号之后允许切换网络
                    isWifi = false;
                    forceSendRequestByMobileData();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // connectivityManager is set in the same branch that creates networkCallback, so a
        // non-null callback means the manager is set too. Passing null removes the process binding
        // and restores default routing for the app.
        if (networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
        if (UnicomAccount.getInstance().eventListener != null) {
            UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_PAGE_DISAPPEAR, null);
        }
    }

    /**
     * Variant of finish(int) that also passes a result Intent.
     */
    private void finish(int code, Intent data) {
        setResult(code, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 reacts only to the first key-down of a press, so holding Back does not
        // report it more than once. Returning true consumes the key, which bypasses the default
        // back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //拦返回键处理
            if (UnicomAccount.getInstance().eventListener != null) {
                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_BACK, null);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
