/*
 * Drives a login screen offering account/password login, SMS-code login, one-key login with the
 * device's number, guest login, and WeChat, QQ and Weibo login. onCreate binds the views, applies
 * the theme colour and logo, and registers a local broadcast receiver. It then fetches the remote
 * login config; that callback picks the starting mode through refreshView and may swap the form
 * for the one-key panel. Mode state lives in smsLogin, loginWay and accountLoginWay, and each
 * login action first checks agreeChecked. Successful logins end the screen with finish(int), which
 * hands the code to setResult, while Weibo and QQ outcomes come back as LOGIN_RESULT broadcasts
 * handled by mReceiver.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.wo.account.ImageUtil.GifLoader;
import cn.wo.account.ImageUtil.ImageView_Util;
import cn.wo.account.widget.PuzzleDialog;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import crypto.RsaEncryptor;
import crypto.SignUtils;
import weiboauth.WeiboToken;
import weibosso.WeiboAuth;
import utils.CursorUtils;
import util.LogUtils;
import util.LogTags;
import utils.SharedPrefUtil;
import util.SimInfoUtils;
import util.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own TextWatcher, so one onTextChanged serves both the identifier field and
 * the code/password field. In SMS mode that handler also submits the login by itself once six code
 * characters are present and the agreement is ticked.
 */
public class UnicomLoginActivity extends Activity implements TextWatcher {
    private static IWXAPI api;
    /**
     * Handler created when the class loads and handed to startWeiboLogin with the Weibo callback.
     */
    public static Handler handler = new Handler();
    WeiboAuth mSsoHandler;
    WeiboLoginAgent mWeiBoLoginAgent;
    WeiboToken mAccessToken;
    private UnicomAccount.UnicomLoginCallback callback;
    EditText mPhoneEt;
    EditText mSmsCodeEt;
    private EditText etUsername;
    private EditText etCode;
    private TextView tvOtherPhoneNumber;
    private TextView tvCreateAccount;
    private TextView tvForgetPassword;
    private TextView tvLoneKeyLogin;
    private TextView tvPhone;
    TextView mSendCodeTv;
    private TextView mCreateAccount;
    private TextView guestLogin;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ImageView ivLogo;
    private ImageView headImage;
    private ImageView_Util mLogoIv;
    private GifImageView gifLogo;
    private ImageView ivUserIc;
    private TextView tvSignWord;
    private TextView mSwitchLoginTv;
    private ImageView mSwitchLoginIv;
    private ImageView mCheckbox;
    private TextView mGuestLogin;
    private LinearLayout mWechatLoginLl;
    private LinearLayout llMicroBlog;
    private LinearLayout mQQLoginLl;
    private LinearLayout mSwitchLoginContainer;
    private LinearLayout llOneKeyLogin;
    private LinearLayout llPhoneLoginSign;
    private RelativeLayout rlCheckOneKeyLogin;
    private TextView mLoginBtn;
    private TextView mAgreements;
    private RelativeLayout mCheckBoxLl;
    private ImageView mUserIcon;
    private TextView otherLoginText;
    private TextView otherLoginView;
    private TextView otherLoginViewTow;
    private ImageView mBackImageIv;
    private GradientDrawable guestButtonBackground;
    private TextView mGotoOnkeyLogin;
    private LinearLayout llSendCode;
    private LinearLayout llCreateAccount;
    private boolean isEye;
    private Button tvPhoneDelete;
    private Button tvPassDelete;
    private View vPassDelete;
    private View vvPassDelete;
    private ImageView ivEye;
    private int resetWay;
    private int registerWay;
    /**
     * Gate for every login and send-code action. It is set by the checkbox, by a remote
     * checkAgreement of 1, or when SharedPrefUtil holds "1" for the entered number from an earlier
     * login.
     */
    private boolean agreeChecked = false;
    /**
     * True shows the SMS-code form and false the account/password form. It is first derived from
     * the LOGIN_SMS bit in queryClauseUrls and then replaced by each refreshView call.
     */
    private boolean smsLogin = false;
    /**
     * Copy of the remote checkAgreement value. On each mode switch, 0 clears the agreement box and
     * 1 ticks it; any other value leaves the box as it was.
     */
    private int ischeck;
    /**
     * Identifier text saved when leaving account mode; refreshView puts it back when account mode
     * is shown again.
     */
    private String accountModeText;
    /**
     * Identifier text saved when leaving SMS mode; refreshView puts it back when SMS mode is shown
     * again.
     */
    private String smsModeText;
    private RelativeLayout llPhoneLogin;
    private TextView tvSendCode;
    /**
     * Primary login-way bit mask from remote config. Its LOGIN_SMS bit picks the starting mode,
     * and its WECHAT, QQ and WEIBO bits decide which third-party buttons appear in SMS mode.
     */
    private int loginWay;
    /**
     * Clause names and URLs are parallel lists filled once from config, so name i links to URL i.
     * initAgreements handles lists of one to four entries.
     */
    private ArrayList<String> clauseNameList = new ArrayList<>();
    private ArrayList<String> clauseUrlList = new ArrayList<>();
    /**
     * initAgreements overwrites the agreement templates with formatted text. Running it a second
     * time would format already-filled strings, so this flag limits it to the first refreshView
     * call.
     */
    private boolean isFirstIn = true;
    /**
     * Created in initView. getPhoneMD5 and keepPhoneMD5 read and write number signatures through
     * it, so both need initView to have run.
     */
    private RecordStore recordsDao;
    private String encryptedSmsPhone;
    private String encryptedBindPhone;
    /**
     * Template with one %s. initAgreements appends one 和《%s》 per extra clause, formats it, and
     * stores the result back here. The link helpers then compute span offsets on this same string.
     */
    private String agreements = "我已阅读并同意《%s》";
    /**
     * Toast text shown when an action is tried before the agreement box is ticked; formatted the
     * same way as agreements.
     */
    private String agreementsUser = "请先阅读并同意《%s》";
    private String encryptedOneKeyPhone;
    private String IMSI;
    private GradientDrawable drawableDisabled;
    /**
     * Secondary login-way bits (secondLoginWay). In account mode they decide the input hint and
     * whether the guest, WeChat, QQ and Weibo entries appear. In SMS mode they decide whether the
     * link back to account login shows.
     */
    private int accountLoginWay;
    /**
     * Incremented once for each enabled guest, WeChat, QQ or Weibo option every time account mode
     * is shown, so the count grows across switches.
     */
    private int flogRemember;
    private int defaultOnekeyLogin;
    private TelephonyManager telephonyManager;
    private int oneKeyBtnColor;
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * True while the one-key panel is the view that the other-number link should close.
     * queryClauseUrls sets it when it shows the panel; the link handler and a failed number
     * request toggle it.
     */
    private boolean isGetPage = false;
    /**
     * Set to true when one-key setup starts and to false once the number request answers, whether
     * it succeeds or fails.
     */
    private Boolean isWifi = true;
    /**
     * Request code that routes onActivityResult to the Weibo handler; results with any other
     * request code go to the QQ handler.
     */
    public final int MICROBLOG_CODE = 0x80CD;
    /**
     * A single dialog instance, created on first use and shared by doPwdRest and doRegister; each
     * use replaces its arguments before showing it.
     */
    private ResetMethodChooseDialog dialogFragment;
    private SpannableString spannableString;
    /**
     * The "phone" extra from the launching intent. It is shown when first is "aaa" and used as the
     * preference key after a one-key login succeeds.
     */
    private String phoneNumber;
    private String first;
    private int checkAgreement;
    /**
     * LoginHandler instance; startTimer and stopTimer post to it, so it must exist before either
     * runs.
     */
    private Handler mHandler;
    private FinishListener mOnFinishListener;
    /**
     * Time of the last accepted tap for isFastDoubleClick. The WeChat, Weibo and QQ buttons share
     * it, so a tap on one blocks the others for three seconds.
     */
    public long lastClickTime;
    /**
     * Message codes for LoginHandler: UPDATE counts the resend countdown down by one second, RESET
     * puts it back to 60.
     */
    public static final int MSG_TIMER_UPDATE = 0x01;
    public static final int MSG_TIMER_RESET = 0x02;

    private Map map;
    PuzzleDialog blockPuzzleDialog;
    /**
     * Last identifier submitted, with spaces removed. Callbacks read this field rather than a
     * local copy, so a later submission changes what an earlier pending callback records.
     */
    private String phone;

    // 接收登录结果广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles the LOGIN_RESULT broadcasts that sendLoginResult sends for Weibo and QQ.
        // LocalBroadcastManager delivers them on the main thread, so UI work here is allowed.
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing code reads as 0 and falls to the toast branch. Code 200 closes the screen
            // with that code. Code 10012 means msg is JSON holding uid and randomStr for phone
            // binding. Any other code just shows msg.
            int code = intent.getIntExtra("code", 0);
            String msg = intent.getStringExtra("msg");
            if (code == 200) {
                LogUtils.log(LogTags.prefix + "BroadcastReceiver", code + msg);
                UnicomLoginActivity.this.finish(code);
            } else if (code == 10012) {
                try {
                    JSONObject json = new JSONObject(msg);
                    String uid = json.optString("uid");
                    String randomStr = json.optString("randomStr");
                    if (!TextUtils.isEmpty(randomStr) && !TextUtils.isEmpty(uid)) {
                        // Both branches finish with the bind page's code, so the caller receives
                        // 200 or the bind failure code. When uid or randomStr is empty, no bind
                        // page opens and this screen stays.
                        UnicomAccount.getInstance().launchBindPhonePage(UnicomLoginActivity.this, uid, randomStr, new UnicomAccount.UnicomLoginCallback() {
                            @Override
                            public void onResult(int code, String msg) {
                                if (code == 200) {
                                    UnicomLoginActivity.this.finish(code);
                                } else {
                                    UnicomLoginActivity.this.finish(code);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils.show(UnicomLoginActivity.this, msg);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every request code other than MICROBLOG_CODE is forwarded to the QQ result handler.
        if (requestCode == MICROBLOG_CODE){
            UnicomAccount.getInstance().handleWeiboResult(requestCode, resultCode, data);
        } else {
            UnicomAccount.getInstance().handleQqResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras is dereferenced directly, so the launching intent must carry an extras bundle.
        // "first" and "phone" may be missing and then stay null.
        Bundle bundle = getIntent().getExtras();
        first = bundle.getString("first");
        phoneNumber = bundle.getString("phone");
        mHandler = new LoginHandler(this);
        setContentView(R.layout.unicom_account_activity_unicom_login);
        // FLAG_SECURE blocks screenshots and screen capture of this window, which shows the
        // password and SMS code.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        StatusBarUtils.applyStatusBarStyle(this);
        // initView must come first because configTheme styles mLoginBtn, mGuestLogin and mPhoneEt.
        // queryClauseUrls then sets the mode from its callback, and the receiver is registered
        // before any third-party login can broadcast.
        initView();
        configTheme();
        queryClauseUrls();
        registerLoginBroadcast();
        //建立时打开
        if(!smsLogin){
            if(UnicomAccount.getInstance().eventListener != null) {
                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_PAGE_APPEAR, null);
            }
        }else {
            if(UnicomAccount.getInstance().eventListener != null) {
                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_PAGE_APPEAR, null);
            }
        }
    }

    /**
     * Enables login only when both fields have text. onTextChanged applies the same rule but also
     * treats whitespace-only text as empty.
     */
    private void btnLoginState() {
        if (!TextUtils.isEmpty(mPhoneEt.getText().toString()) && !TextUtils.isEmpty(mSmsCodeEt.getText().toString())) {
            mLoginBtn.setEnabled(true);
        } else {
            mLoginBtn.setEnabled(false);
        }
    }

    /**
     * With no theme config, the layout's own style remains. Otherwise the theme colour tints the
     * login and guest buttons, the cursor and the send-code text, and the theme text is treated as
     * a logo image URL.
     */
    private void configTheme() {
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        LogUtils.debug(LogTags.prefix, "themeConfig..." + themeConfig);
        if (themeConfig == null) {
            return;
        }
        int color = themeConfig.getColor();

        customButton(color);

        CursorUtils.setCursorColor(mPhoneEt,color);
        mSendCodeTv.setTextColor(color);

        if (UnicomAccount.getInstance().getThemeConfig().getText() == null) {
            return;
        }
        // The last three characters choose the loader, case-sensitively: "a.gif" goes to the GIF
        // view, "a.png" to mLogoIv, and text shorter than three characters changes no logo.
        String url = themeConfig.getText();
        int l = url.length();
        if (themeConfig.getText() != null && l >= 3) {
            String subexension = url.substring(l - 3, l);
            if (subexension.equals("gif")) {
                GifLoader.load(gifLogo, url);
                gifLogo.setVisibility(View.VISIBLE);
                mLogoIv.setVisibility(View.GONE);
            } else {
                mLogoIv.setImageURL(url);
                gifLogo.setVisibility(View.GONE);
                mLogoIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * StateListDrawable uses the first matching entry, so the enabled state must be added before
     * the empty state set, which matches everything. In this order a disabled button shows the
     * theme colour at alpha 60 of 255 (about 24% opacity). The guest button gets a 0.5 dp outline
     * in the same colour.
     */
    private void customButton(int color) {
        GradientDrawable character = new GradientDrawable();
        character.setCornerRadius(ValidationUtils.dpToPx(this,24));
        character.setColor(color);

        drawableDisabled = new GradientDrawable();
        drawableDisabled.setCornerRadius(ValidationUtils.dpToPx(this,24));
        drawableDisabled.setColor(color);
        drawableDisabled.setAlpha(60);

        StateListDrawable drawableSelector = new StateListDrawable();
        drawableSelector.addState(new int[]{android.R.attr.state_enabled}, character);
        drawableSelector.addState(new int[]{}, drawableDisabled);
        mLoginBtn.setBackground(drawableSelector);

        guestButtonBackground = new GradientDrawable();
        guestButtonBackground.setCornerRadius(ValidationUtils.dpToPx(this,24));
        guestButtonBackground.setStroke(ValidationUtils.dpToPx(this,0.5f), color);

        oneKeyBtnColor = color;
        mGuestLogin.setBackground(guestButtonBackground);
        mGuestLogin.setTextColor(color);
    }

    /**
     * The code passed here, such as 200, becomes the activity result code the caller receives, in
     * place of RESULT_OK.
     */
    private void finish(int resultCode) {
        setResult(resultCode);
        this.finish();
    }

    private void finish(int resultCode, Intent data) {
        setResult(resultCode, data);
        this.finish();
    }

    /**
     * When mobile data is reported on (API 21+), asks for a cellular network with internet
     * capability. Once one is available, binds the whole process to it so later connections go
     * over cellular even with Wi-Fi up. API 23+ uses bindProcessToNetwork, older versions the
     * static setProcessDefaultNetwork. The callback is kept in networkCallback.
     */
    private void forceSendRequestByMobileData(){
        if (getDataEnabled(this)) {
            if (Build.VERSION.SDK_INT >= 21) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
                NetworkRequest  networkRequest = builder.build();
                connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback(){
                    @Override
                    public void onAvailable(final Network network) {
                        super.onAvailable(network);
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= 23) {
                                connectivityManager.bindProcessToNetwork(network);
                            }else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                            networkCallback = this;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the identifier hint from the login-way bits. Only the username part has no leading
     * "/", so a leading slash is stripped when that bit is off. Example: EMAIL|PHONE gives
     * "/邮箱/手机号", returned as "邮箱/手机号". With no bits set the hint is empty.
     */
    private String getAccountInputHint(int loginWay){
        StringBuilder append = new StringBuilder();
        if((loginWay & RemoteConfig.LOGIN_USER_NAME) !=0){
            append.append("请输入用户名");
        }
        if((loginWay & RemoteConfig.LOGIN_EMAIL) !=0){
            append.append("/邮箱");
        }
        if((loginWay & RemoteConfig.LOGIN_PHONE) !=0){
            append.append("/手机号");
        }
        String hint = append.toString();
        if(!TextUtils.isEmpty(hint) && hint.charAt(0)=='/'){
            return hint.substring(1);
        }
        return hint;
    }
    /**
     * Reads the mobile-data switch by calling TelephonyManager's getDataEnabled through reflection
     * on the runtime class. Any exception, including a missing method, yields false.
     */
    public static boolean getDataEnabled(Context context) {
        boolean isEnabled = false;
        try {
            TelephonyManager telephonyService = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Method getDataEnabled = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
            if (null != getDataEnabled) {
                isEnabled = (boolean) getDataEnabled.invoke(telephonyService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnabled;
    }
    /**
     * Signs the number with SignUtils set up for "phone". It ticks the agreement when recordsDao
     * already holds that signature, which keepPhoneMD5 stores after a successful login.
     */
    final void getPhoneMD5(String phone) {
        SignUtils.init("phone");
        String sign = SignUtils.sign(phone);
        if (recordsDao.containsName(sign)) {
            mCheckbox.setSelected(true);
            agreeChecked = true;
        }
    }

    /**
     * Only the absent and unknown SIM states count as no card; any other state, such as locked or
     * not ready, returns true.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Looks up the one-key panel views. The one-key button starts disabled and is enabled by a
     * successful number request or by a first value of "aaa".
     */
    private void initPhoneLoginViews() {
        llPhoneLogin = (RelativeLayout) findViewById(R.id.ll_phone_login);
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivUserIc = (ImageView) findViewById(R.id.iv_user_ic);
        etUsername = (EditText) findViewById(R.id.et_username);
        etCode = (EditText) findViewById(R.id.et_code);
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        llCreateAccount = (LinearLayout) findViewById(R.id.ll_create_account);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvLoneKeyLogin = (TextView) findViewById(R.id.tv_one_key_login);
        guestLogin = (TextView) findViewById(R.id.guest_login);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvLoneKeyLogin.setEnabled(false);
        tvOtherPhoneNumber = (TextView) findViewById(R.id.tv_other_phone_number);
        tvOtherPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the one-key panel this returns to the form without changing mode; otherwise
                // it toggles between account and SMS mode. In both cases the agreement box is then
                // reset from the remote default.
                if (isGetPage) {
                    llOneKeyLogin.setVisibility(View.GONE);
                    llPhoneLoginSign.setVisibility(View.VISIBLE);
                    isGetPage = !isGetPage;
                } else {
                    refreshView(!smsLogin);
                }

                if (ischeck == 0){//是否默认勾选服务条款，由配置决定
                    mCheckbox.setSelected(false);
                    agreeChecked = false;
                } else if (ischeck == 1){
                    mCheckbox.setSelected(true);
                    agreeChecked = true;
                }
            }
        });
    }

    /**
     * Span runs from the first 《 up to and including its 》, hence the +1. Example: "我已阅读并同意《AB》"
     * has 《 at 7 and 》 at 10, so the span is 7 to 11. Offsets come from agreements, which is the
     * same text as spannableString, so they line up.
     */
    private void linkFirstClause() {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("《"), agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(UnicomLoginActivity.this, clauseUrlList.get(0));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("《"), agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Same colour and link as the first clause, placed on the last 《…》 pair; a tap opens clause
     * URL i.
     */
    private void linkLastClause(final int i) {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(UnicomLoginActivity.this, clauseUrlList.get(i));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Fills the templates for one to four clauses, then links each 《…》 group to its URL in the
     * matching list position. Example: names [A, B] give "我已阅读并同意《A》和《B》", with 《A》 opening URL 0
     * and 《B》 opening URL 1.
     */
    private void initAgreements() {
        if (clauseNameList.size() == 1) {
            agreements = String.format(agreements, clauseNameList.get(0));
            agreementsUser = String.format(agreementsUser, clauseNameList.get(0));
        } else if (clauseNameList.size() == 2) {
            agreements = String.format(agreements + "和《%s》", clauseNameList.get(0), clauseNameList.get(1));
            agreementsUser = String.format(agreementsUser + "和《%s》", clauseNameList.get(0), clauseNameList.get(1));
        } else if (clauseNameList.size() == 3) {
            agreements = String.format(agreements + "和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2));
            agreementsUser = String.format(agreementsUser + "和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2));
        } else if (clauseNameList.size() == 4) {
            agreements = String.format(agreements + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2), clauseNameList.get(3));
            agreementsUser = String.format(agreementsUser + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2), clauseNameList.get(3));
        }
        spannableString = new SpannableString(agreements);
        if (clauseNameList.size() == 1) {
            linkFirstClause();
        } else if (clauseNameList.size() == 2) {
            linkFirstClause();
            linkLastClause(1);
        } else if (clauseNameList.size() == 3) {
            linkFirstClause();
            linkSecondClause();
            linkLastClause(2);
        } else if (clauseNameList.size() == 4) {
            linkFirstClause();
            linkSecondAndThirdClauses();
            linkLastClause(3);
        }
        // LinkMovementMethod is what lets the ClickableSpans receive taps; the transparent
        // highlight hides the press background.
        mAgreements.setText(spannableString);
        mAgreements.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreements.setHighlightColor(Color.TRANSPARENT);
        findViewById(R.id.agreements_box).setVisibility(View.VISIBLE);
    }

    //中间一条服务条款的着色和点击
    private void linkSecondClause() {
        // The first 》 is at p, the 和 after it at p+1, and the next 《 at p+2. The span covers
        // 《name》, ending at p+2+length+2. Example with names A, BC, D: 》 at 9, so 《BC》 spans 11 to
        // 15.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(UnicomLoginActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * For four clauses, the first and last get their own helpers and this links the middle two.
     * Example with names A, BC, D, E: 》 is at 9, the second clause spans 11 to 15, thirdStart is
     * 9+2+2+2+1 = 16 and thirdEnd is 16+1+2 = 19, covering 《D》.
     */
    private void linkSecondAndThirdClauses() {
        // The third clause follows the second one and "和".
        int thirdStart = agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2 + 1;
        int thirdEnd = thirdStart + clauseNameList.get(2).length() + 2;
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), thirdStart, thirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(UnicomLoginActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(UnicomLoginActivity.this, clauseUrlList.get(2));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, thirdStart, thirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Colours the one-key button, attaches its click handler, then asks for the device number. The
     * button stays disabled until that request succeeds.
     */
    private void initOneKeyLogin() {
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            oneKeyLoginCustomButton(themeConfig.getColor());
        }
        setupLoginBtn();
        isWifi = true;
        SimInfoUtils.getOperatorName(this);
        requestPhoneNumber();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        filter.addAction("android.net.ethernet.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.STATE_CHANGE");
    }

    /**
     * Rejects a whole insertion if any character is in U+1F000–U+1F7FF or U+2600–U+27FF. Returning
     * "" drops all the inserted text, so pasting "ab" followed by one such symbol inserts nothing,
     * while null keeps the input unchanged.
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|" + "[\uD83D\uDC00-\uD83D\uDFFF]|" + "[\u2600-\u27FF]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = pattern.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.show(UnicomLoginActivity.this, "不支持输入表情");
                return "";
            }
            return null;
        }
    };

    /**
     * Binds views and wires all handlers. et_username is bound to both mPhoneEt and etUsername,
     * et_code to both mSmsCodeEt and etCode, iv_logo to both mLogoIv and ivLogo, and
     * tv_forget_password to both mCreateAccount and tvForgetPassword. Each pair is therefore one
     * widget.
     */
    private void initView() {
        headImage = (ImageView) findViewById(R.id.head_image);
        mLogoIv = (ImageView_Util)findViewById(R.id.iv_logo);
        gifLogo = (GifImageView) findViewById(R.id.gif_logo);
        mPhoneEt = (EditText) findViewById(R.id.et_username);
        mSmsCodeEt = (EditText) findViewById(R.id.et_code);
        ivEye = (ImageView) findViewById(R.id.iv_eye);
        mLoginBtn = (TextView) findViewById(R.id.tv_login);
        mAgreements = (TextView) findViewById(R.id.tv_agreements);
        mCheckbox = (ImageView) findViewById(R.id.iv_checkbox);
        mCheckBoxLl = (RelativeLayout) findViewById(R.id.ll_checkbox);
        mSendCodeTv = (TextView) findViewById(R.id.tv_send_codec);
        mBackImageIv = (ImageView)findViewById(R.id.iv_back);
        mUserIcon = (ImageView)findViewById(R.id.iv_user_ic);
        mSwitchLoginTv = (TextView)findViewById(R.id.tv_switch_login);
        mSwitchLoginIv = (ImageView)findViewById(R.id.iv_switch_login);
        mSwitchLoginContainer = (LinearLayout)findViewById(R.id.container_switch_login);
        mCreateAccount = (TextView)findViewById(R.id.tv_forget_password);
        mGuestLogin = (TextView)findViewById(R.id.guest_login);
        mWechatLoginLl = (LinearLayout)findViewById(R.id.ll_wechat);
        llMicroBlog = (LinearLayout)findViewById(R.id.ll_microBlog);
        mQQLoginLl = (LinearLayout)findViewById(R.id.ll_qq);
        otherLoginText = (TextView)findViewById(R.id.other_login_text);
        otherLoginView = (TextView)findViewById(R.id.other_login_view);
        otherLoginViewTow = (TextView)findViewById(R.id.other_login_view_tow);
        llCreateAccount = (LinearLayout) findViewById(R.id.ll_create_account);
        rlCheckOneKeyLogin = (RelativeLayout) findViewById(R.id.rl_check_one_key_login);
        tvPhoneDelete = (Button) findViewById(R.id.tv_phone_delete);
        tvPassDelete = (Button) findViewById(R.id.tv_pass_delete);
        llSendCode = (LinearLayout) findViewById(R.id.ll_send_code);
        vvPassDelete = findViewById(R.id.vv_pass_delete);
        initPhoneLoginViews();
        llOneKeyLogin = (LinearLayout) findViewById(R.id.ll_one_key_login);
        llPhoneLoginSign = (LinearLayout) findViewById(R.id.ll_phone_login_sign);
        tvSignWord = (TextView) findViewById(R.id.tv_sign_word);
        vPassDelete = findViewById(R.id.v_pass_delete);
        findViewById(R.id.ll_other_login_ways).setVisibility(View.VISIBLE);
        tvPhoneDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etUsername.setText("");
            }
        });
        tvPassDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSmsCodeEt.setText("");
            }
        });
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Visibility follows the count of characters just inserted: an insertion shows the
                // clear button, and a pure deletion hides it.
                if (i2 == 0) {
                    tvPhoneDelete.setVisibility(View.GONE);
                } else {
                    tvPhoneDelete.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSmsCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String tvPassDelete = mSwitchLoginTv.getText().toString();
                // Uses the same inserted-count rule. A deletion shows the plain divider and, in
                // SMS mode, the send-code row. Typing hides the send-code row and shows the clear
                // button.
                if (count == 0) {
                    UnicomLoginActivity.this.tvPassDelete.setVisibility(View.GONE);
                    vPassDelete.setVisibility(View.VISIBLE);
                    vvPassDelete.setVisibility(View.GONE);
                    if(smsLogin){
                        llSendCode.setVisibility(View.VISIBLE);
                    }
                } else {
                    vPassDelete.setVisibility(View.GONE);
                    UnicomLoginActivity.this.tvPassDelete.setVisibility(View.VISIBLE);
                    llSendCode.setVisibility(View.GONE);
                    // The eye toggle is reattached on each insertion. It switches the field
                    // between plain and masked text, then puts the cursor back at the end.
                    ivEye.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isEye) {
                                ivEye.setImageResource(R.drawable.unicom_account_ic_eye_off);
                                HideReturnsTransformationMethod method1 = HideReturnsTransformationMethod.getInstance();
                                mSmsCodeEt.setTransformationMethod(method1);
                                mSmsCodeEt.setSelection(mSmsCodeEt.getText().toString().length());
                                isEye = true;
                            } else {
                                ivEye.setImageResource(R.drawable.unicom_account_ic_eye_on);
                                PasswordTransformationMethod method = PasswordTransformationMethod.getInstance();
                                mSmsCodeEt.setTransformationMethod(method);
                                mSmsCodeEt.setSelection(mSmsCodeEt.getText().toString().length());
                                isEye = false;
                            }
                        }
                    });
                    if (tvPassDelete == "账号登录") {
                        vvPassDelete.setVisibility(View.VISIBLE);
                        ivEye.setVisibility(View.GONE);
                    } else {
                        ivEye.setVisibility(View.VISIBLE);
                        vvPassDelete.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes characters in U+4E00–U+9FFF. Each delete fires the watchers again, so
                // the nested pass catches a character the shifted loop index steps over.
                if (editable.length() > 0) {//登陆界面密码不能输入汉字所以判断是否包含汉字
                    for (int i = 0; i < editable.length(); i++) {
                        char c = editable.charAt(i);
                        if (c >= '\u4E00' && c <= '\u9FFF') {
                            editable.delete(i, i + 1);
                        }
                    }
                }
            }
        });

        recordsDao = new RecordStore(this);
        // The check order is: WeChat installed, analytics event, agreement, three-second debounce,
        // configured app id. The event therefore fires even for taps later rejected.
        // setWeChatLogin(true) is set before the agreement check.
        mWechatLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isWeixinAvilible(UnicomLoginActivity.this)){
                    ToastUtils.show(UnicomLoginActivity.this, "当前手机没有安装微信无法使用微信登录");
                    return;
                }
                UnicomAccount.getInstance().setWeChatLogin(true);
                if(!smsLogin){
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_WEIXIN, null);
                    }
                }else {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_WEIXIN, null);
                    }
                }
                if (!agreeChecked){
                    ToastUtils.show(UnicomLoginActivity.this, agreementsUser);
                    return;
                }

                //防止重复点击
                if (isFastDoubleClick()){
                    return;
                }

                String wxappid = UnicomAccount.getInstance().getWxAppId();
                if (TextUtils.isEmpty(wxappid)){//未配置微信AppId
                    ToastUtils.show(UnicomLoginActivity.this,"敬请期待...");
                    return;
                }
                // A new IWXAPI is built per tap from the configured app id. sendReq hands a
                // SendAuth request with scope snsapi_userinfo to the WeChat app; its response is
                // not handled in this method.
                IWXAPI api = WXAPIFactory.createWXAPI(UnicomLoginActivity.this,wxappid, false);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
            }
        });
        llMicroBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isWeiboInstalled(UnicomLoginActivity.this)){
                    ToastUtils.show(UnicomLoginActivity.this, "当前手机没有安装微博无法使用微博登录");
                    return;
                }

                if(!smsLogin){
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_WEIBO, null);
                    }
                }else {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_WEIBO, null);
                    }
                }

                if (!agreeChecked){
                    ToastUtils.show(UnicomLoginActivity.this, agreementsUser);
                    return;
                }

                //防止重复点击
                if (isFastDoubleClick()){
                    return;
                }

                // Weibo and QQ results are re-sent with sendLoginResult, so mReceiver gives them
                // the same 200, 10012 and error handling.
                UnicomAccount.getInstance().startWeiboLogin(UnicomLoginActivity.this,handler, new UnicomAccount.UnicomLoginCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        sendLoginResult(code,msg);
                    }
                });


            }
        });
        mQQLoginLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isQQClientAvailable(UnicomLoginActivity.this)==false){
                    ToastUtils.show(UnicomLoginActivity.this, "当前手机没有安装QQ无法使用QQ登录");
                    return;
                }
                if(!smsLogin){
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_QQ, null);
                    }
                }else {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_QQ, null);
                    }
                }

                if (!agreeChecked){
                    ToastUtils.show(UnicomLoginActivity.this, agreementsUser);
                    return;
                }

                //防止重复点击
                if (isFastDoubleClick()){
                    return;
                }

                UnicomAccount.getInstance().startQqLogin(UnicomLoginActivity.this, new UnicomAccount.UnicomLoginCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        sendLoginResult(code,msg);
                    }
                });
            }
        });
        // Reports the back event for the current mode, then finishes without setResult, so the
        // caller gets RESULT_CANCELED.
        mBackImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!smsLogin){
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_BACK, null);
                    }
                }else {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_BACK, null);
                    }
                }
                finish();
            }
        });
        // Only acts in account mode; in SMS mode a tap on this view does nothing.
        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!smsLogin){
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_FORGET_PASSWORD, null);
                    }
                    doPwdRest();
                }

            }
        });
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!smsLogin){
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_GET_SMS_CODE, null);
                    }
                }else {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_GET_SMS_CODE, null);
                    }
                }
                if (!agreeChecked) {
                    ToastUtils.show(UnicomLoginActivity.this, agreementsUser);
                    return;
                }
                // The send button is disabled after the agreement check. Only the error branch
                // below, refreshView or the countdown end enable it again.
                setCodeEnable(false);

                // Spaces are removed, so a number typed as "131 2345 6789" is sent as eleven
                // digits.
                phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                UnicomAccount.getInstance().getSMSCodeForLogin(phone, "1", "", new UnicomAccount.GetSMSCodeCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        LogUtils.debug(LogTags.prefix, "code = " + code + "  msg = " + msg);
                        // Codes 10000 and 200 both count as sent. The toast shows msg and a 60 s
                        // countdown ticks every second, showing whole seconds left. Example: 59999
                        // ms divided by 1000 shows 59s. Any other code shows msg and re-enables
                        // the button at once.
                        switch (code) {
                            case 10000:
                            case 200: {
                                Toast.makeText(UnicomLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                                CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
                                    @Override
                                    public void onTick(long l) {
                                        mSendCodeTv.setEnabled(false);
                                        long millis = l / 1000;
                                        mSendCodeTv.setText(millis + "s");
                                    }

                                    @Override
                                    public void onFinish() {
                                        mSendCodeTv.setEnabled(true);
                                        mSendCodeTv.setText("再次获取");
                                    }
                                };
                                timer.start();
                                break;
                            }
                            default: {
                                ToastUtils.show(UnicomLoginActivity.this, msg);
                                setCodeEnable(true);
                                break;
                            }
                        }
                    }
                });

            }
        });
        mSendCodeTv.setOnClickListener(new SmsCodeClickListener(this));

        // Toggles the box; its selected state mirrors agreeChecked.
        mCheckBoxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreeChecked) {
                    mCheckbox.setSelected(true);
                } else {
                    mCheckbox.setSelected(false);
                }
                agreeChecked = !agreeChecked;
            }
        });
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!agreeChecked) {
                    ToastUtils.show(UnicomLoginActivity.this, agreementsUser);
                    return;
                }
                // Disabled before the request so a second tap cannot submit twice. Non-200 results
                // turn it back on, and success finishes the screen.
                mLoginBtn.setEnabled(false);
                phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                String smsCode = mSmsCodeEt.getText().toString().replaceAll(" ", "");
                if (smsLogin) {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_LOGIN, null);
                    }
                    UnicomAccount.getInstance().smsCodeLogin(phone, smsCode, new UnicomAccount.SMSCodeLoginCallback() {
                        @Override
                        public void onResult(int code, String msg, String loginWay) {
                            // finish only schedules teardown, so the lines after it still run. The
                            // number's signature is recorded for later auto-ticking. When RSA
                            // encryption succeeds, "1" is stored under the plain number, which the
                            // focus listener and requestPhoneNumber read back.
                            if (code == 200) {
                                UnicomAccount.getInstance().setLoginWay(loginWay);
                                finish(code);
                                keepPhoneMD5(phone);
                                try {
                                    encryptedSmsPhone = RsaEncryptor.encrypt(phone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(encryptedSmsPhone != null){
                                    SharedPrefUtil.put(UnicomLoginActivity.this,phone,"1");
                                }
                                map = new HashMap();
                                map.put("tittle", "1");
                            } else {
                                // Re-enables login, shows msg and reports LOGIN_FAILED_SMS with a
                                // map of the code and msg.
                                mLoginBtn.setEnabled(true);
                                ToastUtils.show(UnicomLoginActivity.this, msg);
                                map = new HashMap();
                                map.clear();
                                map.put("code", code);
                                map.put("msg", msg);
                                if(UnicomAccount.getInstance().eventListener != null) {
                                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.LOGIN_FAILED_SMS, map);
                                }
                            }
                        }
                    });
                } else {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_LOGIN,null);
                    }
                    UnicomAccount.getInstance().loginWithAccount(phone, smsCode, new UnicomAccount.AccountLoginCallback() {
                        @Override
                        public void onResult(int code, String msg) {
                            if (code == 200) {
                                finish(code);
                                keepPhoneMD5(phone);
                            } else if (code == 10012) {
                                try {
                                    JSONObject json = new JSONObject(msg);
                                    String uid = json.optString("uid");
                                    String randomStr = json.optString("randomStr");
                                    if (!TextUtils.isEmpty(randomStr) && !TextUtils.isEmpty(uid)) {

                                        UnicomAccount.getInstance().launchBindPhonePage(UnicomLoginActivity.this, uid, randomStr, new UnicomAccount.UnicomLoginCallback() {
                                            @Override
                                            public void onResult(int code, String msg) {
                                                if (code == 200){
                                                    try {
                                                        encryptedBindPhone = RsaEncryptor.encrypt(phone);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (encryptedBindPhone != null){
                                                        SharedPrefUtil.put(UnicomLoginActivity.this,encryptedBindPhone,"1");
                                                    }
                                                    finish(code);
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other code shows msg, reports LOGIN_FAILED_ACCOUNT with the
                                // code and msg, and re-enables the login button.
                                ToastUtils.show(UnicomLoginActivity.this, msg);
                                map = new HashMap();
                                map.clear();
                                map.put("code", code);
                                map.put("msg", msg);
                                if(UnicomAccount.getInstance().eventListener != null) {
                                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.LOGIN_FAILED_ACCOUNT, map);
                                }
                                mLoginBtn.setEnabled(true);
                            }
                        }
                    });
                }

            }
        });

        // Registers the activity's own watcher on both fields, so onTextChanged runs after an edit
        // to either one.
        mPhoneEt.addTextChangedListener(this);
        mSmsCodeEt.addTextChangedListener(this);
        mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // When the identifier field loses focus, a stored "1" for the exact text typed
                // ticks the agreement. This listener only ticks the box and does not untick it.
                if (!hasFocus) {
                    String phone = mPhoneEt.getText().toString();
                    String codePhone = SharedPrefUtil.get(UnicomLoginActivity.this,phone,"");
                    if(codePhone != null && codePhone.equals("1")){
                        mCheckbox.setSelected(true);
                        agreeChecked = true;
                    }
                }
            }
        });
        tvSignWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        mSwitchLoginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llOneKeyLogin.setVisibility(View.GONE);
                llPhoneLoginSign.setVisibility(View.VISIBLE);
                // The label shows the target mode: "短信登录" appears in account mode and "账号登录" in
                // SMS mode. Matching it saves the current text into the slot for the mode being
                // left, before refreshView swaps modes.
                String switchInfo = mSwitchLoginTv.getText().toString();
                if(switchInfo.equals("短信登录")){
                    accountModeText = mPhoneEt.getText().toString();
                }
                if(switchInfo.equals("账号登录")){
                    smsModeText = mPhoneEt.getText().toString();
                }
                refreshView(!smsLogin);
                if (ischeck == 0){//是否默认勾选服务条款，由配置决定
                    mCheckbox.setSelected(false);
                    agreeChecked = false;
                } else if (ischeck == 1){
                    mCheckbox.setSelected(true);
                    agreeChecked = true;
                }
            }
        });

        // 游客登录
        mGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!agreeChecked){
                    ToastUtils.show(UnicomLoginActivity.this, agreementsUser);
                    return;
                }
                if(UnicomAccount.getInstance().eventListener != null) {
                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_GUEST, null);
                }
                // msg is shown for every result; only code 200 closes the screen.
                UnicomAccount.getInstance().guestLogin(new UnicomAccount.UnicomLoginCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        ToastUtils.show(UnicomLoginActivity.this,msg);
                        if(code == 200){
                            finish(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * Scans installed packages for the exact QQ package name. On Android 11 and later the list
     * depends on the package visibility the app declares.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if(pinfo != null) {
            for(int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mobileqq")){
                    return true;
                }
            }
        }
        return  false;
    }

    /**
     * Package names are lowercased before comparing; a null package manager gives false.
     */
    public static boolean isWeiboInstalled(Context context) {
        final PackageManager packageManager = context.getApplicationContext().getPackageManager();
        if (packageManager == null){
            return false;
        }
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for(int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName.toLowerCase(Locale.ENGLISH);
            if("com.sina.weibo".equals(pn)) {
                return true;
            }
        }
        return  false;
    }

    /**
     * Scans installed packages for the exact WeChat package name; a null list gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);

        if(pinfo != null) {
            for(int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if(pn.equals("com.tencent.mm")){
                    return true;
                }
            }
        }
        return  false;
    }

    /**
     * True only when the active network is of type Wi-Fi; no active network gives false.
     */
    private boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Stores the number's signature once, so getPhoneMD5 can tick the agreement for a number that
     * logged in before.
     */
    private void keepPhoneMD5(String phone) {
        SignUtils.init("phone");
        String sign = SignUtils.sign(phone);
        if (!recordsDao.containsName(sign)) {
            recordsDao.insertIfAbsent(sign);
        }
    }

    /**
     * Same two-state background as the login button, applied to the one-key button: solid when
     * enabled, alpha 60 otherwise.
     */
    private void oneKeyLoginCustomButton(int color) {

        GradientDrawable character = new GradientDrawable();
        character.setCornerRadius(ValidationUtils.dpToPx(this,24));
        character.setColor(color);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(ValidationUtils.dpToPx(this,24));
        drawable.setColor(color);
        drawable.setAlpha(60);

        StateListDrawable drawableSelector = new StateListDrawable();
        drawableSelector.addState(new int[]{android.R.attr.state_enabled}, character);
        drawableSelector.addState(new int[]{}, drawable);
        tvLoneKeyLogin.setBackground(drawableSelector);

    }


    /**
     * 处理视图（登录方式切换到账号登录或短信登录）
     */
    private void refreshView(boolean smslogin) {
        // Runs on every switch: re-enables the send-code text and clears the code/password field,
        // so a password never carries over into SMS mode.
        setCodeEnable(true);
        mSmsCodeEt.setText("");
        smsLogin = smslogin;
        if (isFirstIn){
            if ((clauseNameList.size() == 0) || (clauseUrlList.size() == 0)){
                ToastUtils.show(this,"配置读取错误，请重新进入页面");
            } else {
                initAgreements();
            }
            isFirstIn = false;
        }
        // The event reported names the mode being left: SMS_LOGIN_ACCOUNT when going to account
        // mode, ACCOUNT_LOGIN_SMS when going to SMS mode.
        if (!smslogin){
            if(UnicomAccount.getInstance().eventListener != null) {
                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_ACCOUNT, null);
            }
            // The link to SMS login shows only when the primary loginWay has LOGIN_SMS.
            if((loginWay & RemoteConfig.LOGIN_SMS)!=0){
                mSwitchLoginContainer.setVisibility(View.VISIBLE);
            }else{
                mSwitchLoginContainer.setVisibility(View.GONE);
            }
            mUserIcon.setImageResource(R.drawable.unicom_account_ic_user);

            mPhoneEt.setHint(getAccountInputHint(accountLoginWay));
            // The input type and filters set here are overwritten below. What stays in effect for
            // the identifier is plain text with the symbol filter and a 20-character limit.
            mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {
            }});

            ivEye.setVisibility(View.VISIBLE);
            mSmsCodeEt.setHint("请输入密码");
            mSmsCodeEt.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});
            llSendCode.setVisibility(View.GONE);
            setCodeText("忘记密码");

            mSwitchLoginTv.setText("短信登录");
            mSwitchLoginIv.setImageResource(R.drawable.unicom_account_ic_smslogin);

            mPhoneEt.setInputType(InputType.TYPE_CLASS_TEXT);
            mPhoneEt.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});

            // The password field masks input, blocks the filtered symbols and caps input at 20
            // characters.
            mSmsCodeEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mSmsCodeEt.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});

            // accountModeText holds what was typed in account mode before the last switch, so each
            // mode gets its own text back.
            mPhoneEt.setText(accountModeText);

            llCreateAccount.setVisibility(View.VISIBLE);
            // 游客登录
            if((accountLoginWay & RemoteConfig.LOGIN_GUEST)!= 0){
                flogRemember++;
                mGuestLogin.setVisibility(View.VISIBLE);
            }else{
                mGuestLogin.setVisibility(View.GONE);
            }
            if((accountLoginWay & RemoteConfig.LOGIN_WECHAT)!=0){
                flogRemember++;
                mWechatLoginLl.setVisibility(View.VISIBLE);
            }else{
                mWechatLoginLl.setVisibility(View.GONE);
            }
            if((accountLoginWay & RemoteConfig.LOGIN_QQ)!=0){
                flogRemember++;
                mQQLoginLl .setVisibility(View.VISIBLE);
            }else{
                mQQLoginLl.setVisibility(View.GONE);
            }
            if((accountLoginWay & RemoteConfig.LOGIN_WEIBO)!=0){
                flogRemember++;
                llMicroBlog.setVisibility(View.VISIBLE);
            }else{
                llMicroBlog.setVisibility(View.GONE);
            }
            // The other-ways area becomes INVISIBLE, keeping its space, only when the switch link
            // and all three third-party entries are hidden. The guest button is not part of this
            // check.
            if((mSwitchLoginContainer.getVisibility() == View.GONE) &&
                (mQQLoginLl.getVisibility() == View.GONE) &&
                (mWechatLoginLl.getVisibility() == View.GONE)&&
                (llMicroBlog.getVisibility() == View.GONE)){
                findViewById(R.id.ll_other_login_ways).setVisibility(View.INVISIBLE);
            }else{
                findViewById(R.id.ll_other_login_ways).setVisibility(View.VISIBLE);
            }

        }else {
            Map map = new HashMap();
            if(UnicomAccount.getInstance().eventListener != null) {
                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_SMS, null);
            }
            // The link back to account login shows when any of the username, email or phone bits
            // is set in accountLoginWay.
            if((accountLoginWay & (RemoteConfig.LOGIN_USER_NAME | RemoteConfig.LOGIN_EMAIL | RemoteConfig.LOGIN_PHONE)) !=0 ){
                mSwitchLoginContainer.setVisibility(View.VISIBLE);
            }else{
                mSwitchLoginContainer.setVisibility(View.GONE);
            }
            mUserIcon.setImageResource(R.drawable.unicom_account_ic_phone);
            mPhoneEt.setHint("请输入手机号");
            mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            // An 11-digit number and, below, a 6-digit numeric code. The 6 matches the length that
            // makes onTextChanged submit automatically.
            mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {
            }});

            mSmsCodeEt.setHint("请输入验证码");
            ivEye.setVisibility(View.GONE);
            mSmsCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
            mSmsCodeEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6) {
            }});
            llSendCode.setVisibility(View.VISIBLE);
            setCodeText("获取验证码");
            mSwitchLoginTv.setText("账号登录");
            mSwitchLoginIv.setImageResource(R.drawable.unicom_account_ic_accountlogin);
            mPhoneEt.setText(smsModeText);
            llCreateAccount.setVisibility(View.GONE);
            mGuestLogin.setVisibility(View.GONE);
            // In SMS mode the third-party entries follow the primary loginWay, and the guest
            // button is always hidden.
            if((loginWay & RemoteConfig.LOGIN_WECHAT)!=0){
                mWechatLoginLl.setVisibility(View.VISIBLE);
            }else{
                mWechatLoginLl.setVisibility(View.GONE);
            }
            if((loginWay & RemoteConfig.LOGIN_QQ)!=0){
                mQQLoginLl.setVisibility(View.VISIBLE);
            }else{
                mQQLoginLl.setVisibility(View.GONE);
            }

            if((loginWay & RemoteConfig.LOGIN_WEIBO)!=0){
                llMicroBlog.setVisibility(View.VISIBLE);
            }else{
                llMicroBlog.setVisibility(View.GONE);
            }
            if((mSwitchLoginContainer.getVisibility() == View.GONE) &&
                (mQQLoginLl.getVisibility() == View.GONE) &&
                (mWechatLoginLl.getVisibility() == View.GONE)&&
                (llMicroBlog.getVisibility() == View.GONE)){
                findViewById(R.id.ll_other_login_ways).setVisibility(View.INVISIBLE);
            }else{
                findViewById(R.id.ll_other_login_ways).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Local broadcasts stay inside this process. The receiver is removed in onDestroy.
     */
    private void registerLoginBroadcast() {
        IntentFilter filter = new IntentFilter("cn.wo.account.LOGIN_RESULT");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    private void requestPhoneNumber() {
        try {
            UnicomAccount.getInstance().getPhoneNumber(new UnicomAccount.GetPhoneNumberCallback() {
                @Override
                public void onResult(int code, String msg) {
                    SimInfoUtils.getOperatorName(UnicomLoginActivity.this);
                    // On 200, msg is the number. It is shown, a stored "1" for it ticks the
                    // agreement, and the one-key button is enabled. On failure the screen drops
                    // back to the form and toggles isGetPage, which queryClauseUrls had set to
                    // true.
                    if (code == 200) {
                        String codeSave = SharedPrefUtil.get(UnicomLoginActivity.this,msg,"");
                        if(codeSave != null && codeSave.equals("1")){
                            agreeChecked = true;
                            mCheckbox.setSelected(true);
                        }
                        tvPhone.setText(msg);
                        tvLoneKeyLogin.setEnabled(true);
                        isWifi = false;
                        LogUtils.log(LogTags.prefix + "getPhoneNumber", code + msg);
                    } else {
                        ToastUtils.show(UnicomLoginActivity.this, msg);
                        tvPhone.setText("取号失败，请尝试其他方式登陆");
                        isWifi = false;
                        llOneKeyLogin.setVisibility(View.GONE);
                        llPhoneLoginSign.setVisibility(View.VISIBLE);
                        isGetPage = !isGetPage;
                        LogUtils.log(LogTags.prefix + "getPhoneNumber", code + msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packs code and msg into the extras that mReceiver reads, under the same action the receiver
     * listens for.
     */
    private void sendLoginResult(int code, String msg){
        Intent intent = new Intent();
        intent.setAction("cn.wo.account.LOGIN_RESULT");
        intent.putExtra("code", code);
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void setupLoginBtn() {
        tvLoneKeyLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for the request and re-enabled on failure. On 200 the
                // stored key is phoneNumber from the launching intent, not the number shown in
                // tvPhone. The returned loginWay is saved before finishing.
                if (agreeChecked){
                    tvLoneKeyLogin.setEnabled(false);
                    UnicomAccount.getInstance().onekeyLogin(new UnicomAccount.OneKeyLoginCallback() {
                        @Override
                        public void onResult(int code, String msg, String loginWay) {
                            if (code == 200) {
                                if(UnicomAccount.getInstance().eventListener != null) {
                                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ONECLICK_LOGIN_LOGIN, null);
                                }
                                try {
                                    encryptedOneKeyPhone = RsaEncryptor.encrypt(phoneNumber);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (encryptedOneKeyPhone != null){
                                    SharedPrefUtil.put(UnicomLoginActivity.this,phoneNumber,"1");
                                }
                                UnicomAccount.getInstance().setLoginWay(loginWay);
                                finish(code);
                            } else {
                                tvLoneKeyLogin.setEnabled(true);
                                ToastUtils.show(UnicomLoginActivity.this, msg);
                            }
                        }
                    });
                } else {
                    ToastUtils.show(UnicomLoginActivity.this, agreementsUser);
                }
            }
        });
    }

    /**
     * stopTimer runs first so only one Timer exists, and it queues RESET before the first UPDATE.
     * The TimerTask runs on the Timer's thread, so it only posts messages and LoginHandler updates
     * views on the handler's thread. Example: after 1 s the count goes 60 to 59 and the text reads
     * "59s后重新获取".
     */
    final void startTimer() {
        stopTimer();

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage(MSG_TIMER_UPDATE);
                mHandler.sendMessage(msg);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void unRegisterLoginBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
    /**
     * When Wi-Fi is reported available (API 21+), binds the process to a Wi-Fi network with
     * internet. Otherwise it only checks for a connected mobile network and shows a toast if there
     * is none.
     */
    private void wifiAndMobileRequestByMobileData() {
        if (OneKeyLoginActivity.isWifiAvailable(this)){
            if(Build.VERSION.SDK_INT >= 21){
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                NetworkRequest  networkRequest = builder.build();
                connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback(){
                    @Override
                    public void onAvailable(final Network network) {
                        super.onAvailable(network);
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= 23) {
                                connectivityManager.bindProcessToNetwork(network);
                            }else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                            networkCallback = this;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            if (!isMobileConnected(this)){
                ToastUtils.show(UnicomLoginActivity.this, "当前数据流量不可用请检查网络重试");
                return;
            }
        }
    }

    /**
     * Binds the process to a Wi-Fi network only when mobile data is off and Wi-Fi is reported
     * available, on API 21 or later.
     */
    private void wifiRequestByMobileData() {
        if (!getDataEnabled(this) && OneKeyLoginActivity.isWifiAvailable(this)) {
            if (Build.VERSION.SDK_INT >= 21) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                NetworkRequest  networkRequest = builder.build();
                connectivityManager.requestNetwork(networkRequest, new ConnectivityManager.NetworkCallback(){
                    @Override
                    public void onAvailable(final Network network) {
                        super.onAvailable(network);
                        try {
                            if (android.os.Build.VERSION.SDK_INT >= 23) {
                                connectivityManager.bindProcessToNetwork(network);
                            }else {
                                ConnectivityManager.setProcessDefaultNetwork(network);
                            }
                            networkCallback = this;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * countWays gives the number of set bits in resetWay. Zero does nothing, and one opens the
     * matching page directly. Example: mobile and email bits set gives 2, so a dialog lists mobile
     * first, then email. A single bit that is neither RESET_MOBILE nor RESET_EMAIL opens nothing.
     */
    void doPwdRest() {
        int reset = resetWay;
        int rem = countWays(reset);
        if (rem == 0){
            return;
        }
        if (rem == 1){
            if ((reset & RemoteConfig.RESET_MOBILE) != 0){
                gotoResetActivity(0);
            } else if ((reset & RemoteConfig.RESET_EMAIL) != 0){
                gotoResetActivity(1);
            }
            return;
        }

        // 弹出方式供用户选择
        if (dialogFragment == null){
            dialogFragment = new ResetMethodChooseDialog();
        }
        ArrayList<ResetMethodChooseDialog.ItemHolder> list = new ArrayList<>(rem);
        if ((reset & RemoteConfig.RESET_MOBILE) != 0){
            list.add(new ResetMethodChooseDialog.ItemHolder(getResources().getString(R.string.unicom_account_verify_mobile), R.drawable.unicom_account_ic_choose_mobile, new ResetMethodChooseDialog.ItemListener() {
                @Override
                public void onSelected() {
                    gotoResetActivity(0);
                }
            }));
        }
        if ((reset & RemoteConfig.RESET_EMAIL) != 0){
            list.add(new ResetMethodChooseDialog.ItemHolder(getResources().getString(R.string.unicom_account_verify_email), R.drawable.unicom_account_ic_choose_email, new ResetMethodChooseDialog.ItemListener() {
                @Override
                public void onSelected() {
                    gotoResetActivity(1);
                }
            }));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_list", list);
        bundle.putString("dialog_title", getResources().getString(R.string.unicom_account_reset_methods));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Dismisses only a dialog that is showing; onDestroy calls it so the dialog does not outlive
     * the screen.
     */
    void dissmisDialog(){
        if (dialogFragment != null && dialogFragment.isVisible()){
            dialogFragment.dismiss();
        }
    }

    /**
     * Same scheme for registration: no ways does nothing, one way launches its page, several fill
     * the shared dialog in the order mobile, email, username. The register event is reported only
     * when the username option is picked.
     */
    void doRegister() {
        int register = registerWay;
        int rem = countWays(register);
        if (rem == 0){
            return;
        }
        if (rem == 1){
            if ((register & RemoteConfig.REGISTER_MOBILE) != 0){
                MobileRegisterActivity.launch(this);
            } else if ((register & RemoteConfig.REGISTER_EMAIL) != 0){
                EmailRegisterActivity.launch(this);
            }else if ((register & RemoteConfig.REGISTER_USER_NAME) != 0){
                UserRegisterActivity.launch(this);
            }
            return;
        }

        // 弹出方式供用户选择
        if (dialogFragment == null){
            dialogFragment = new ResetMethodChooseDialog();
        }
        ArrayList<ResetMethodChooseDialog.ItemHolder> list = new ArrayList<>(rem);
        if ((register & RemoteConfig.REGISTER_MOBILE) != 0){
            list.add(new ResetMethodChooseDialog.ItemHolder(getResources().getString(R.string.unicom_account_register_mobile), R.drawable.unicom_sign_account_ic_choose_mobile, new ResetMethodChooseDialog.ItemListener() {
                @Override
                public void onSelected() {
                    MobileRegisterActivity.launch(UnicomLoginActivity.this);
                }
            }));
        }
        if ((register & RemoteConfig.REGISTER_EMAIL) != 0){
            list.add(new ResetMethodChooseDialog.ItemHolder(getResources().getString(R.string.unicom_account_register_email), R.drawable.unicom_sign_account_ic_choose_email, new ResetMethodChooseDialog.ItemListener() {
                @Override
                public void onSelected() {
                    EmailRegisterActivity.launch(UnicomLoginActivity.this);
                }
            }));
        }
        if ((register & RemoteConfig.REGISTER_USER_NAME) != 0){
            list.add(new ResetMethodChooseDialog.ItemHolder(getResources().getString(R.string.unicom_account_register_user), R.drawable.unicom_account_ic_choose_user, new ResetMethodChooseDialog.ItemListener() {
                @Override
                public void onSelected() {
                    if(UnicomAccount.getInstance().eventListener != null) {
                        UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_REGISTER, null);
                    }
                    UserRegisterActivity.launch(UnicomLoginActivity.this);
                }
            }));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("item_list", list);
        bundle.putString("dialog_title", getResources().getString(R.string.unicom_account_register_methods));
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getFragmentManager(), "dialog");
    }

    public void gotoResetActivity(int resetMethod) {//跳转到重置密码页面 0移动 1邮箱
        Intent resetPwdIntent = new Intent(this, ResetPwdActivity.class);
        resetPwdIntent.putExtra("resetMethod", resetMethod);
        startActivity(resetPwdIntent);
    }

    /**
     * Rejects taps within 3 s of the last accepted one; rejected taps do not move lastClickTime.
     * Example: taps at 0, 1 s, 2.5 s and 3.2 s give accept, reject, reject, accept. The first tap
     * compares against 0, so it passes, and a clock set backwards gives timeD ≤ 0, which also
     * passes.
     */
    public boolean isFastDoubleClick(){
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (0 < timeD && timeD < 3000L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
    /**
     * Each n &= n-1 clears the lowest set bit, so the loop count is the number of set bits.
     * Example: 0b101 becomes 0b100, then 0, giving 2.
     */
    private int countWays(int n) {
        int ret = 0;
        while(n != 0) {
            ret++;
            n &= (n-1);
        }
        return ret;
    }
    /**
     * True only when the active network is mobile, connected and available; a null context or no
     * active network gives false.
     */
    public boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE &&
                info.getState() == NetworkInfo.State.CONNECTED)
                return info.isAvailable();
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        // Removes the receiver and dismisses the dialog, reports the disappear event for the mode
        // shown last, and cancels any pending toast.
        super.onDestroy();
        unRegisterLoginBroadcast();
        dissmisDialog();
        //退出时打开
        if(!smsLogin){
            if(UnicomAccount.getInstance().eventListener != null) {
                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_PAGE_DISAPPEAR, null);
            }
        }else {
            if(UnicomAccount.getInstance().eventListener != null) {
                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_PAGE_DISAPPEAR, null);
            }
        }
        ToastUtils.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press (repeat count 0) reports the back event and finishes without a
        // result. Repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if(!smsLogin){
                if(UnicomAccount.getInstance().eventListener != null) {
                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.ACCOUNT_LOGIN_BACK, null);
                }
            }else {
                if(UnicomAccount.getInstance().eventListener != null) {
                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_BACK, null);
                }
            }
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables login only when both fields hold text that is not just whitespace.
        if (mPhoneEt.getText() == null || mSmsCodeEt.getText() == null || mPhoneEt.getText().toString().trim().isEmpty() || mSmsCodeEt.getText().toString().trim().isEmpty()) {
            mLoginBtn.setEnabled(false);
        } else {
            mLoginBtn.setEnabled(true);
        }

        if (smsLogin){
            // This watcher serves both fields, so in SMS mode any edit while exactly six code
            // characters are present and the agreement is ticked starts a login. That includes an
            // edit to the phone field. On success this path records only the signature, not the
            // stored preference.
            if (mSmsCodeEt.getText() != null && mSmsCodeEt.getText().length() == 6 && agreeChecked) {
                mLoginBtn.setEnabled(false);
                phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                String smsCode = mSmsCodeEt.getText().toString().replaceAll(" ", "");
                if(UnicomAccount.getInstance().eventListener != null) {
                    UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_LOGIN, null);
                }
                UnicomAccount.getInstance().smsCodeLogin(phone, smsCode, new UnicomAccount.SMSCodeLoginCallback() {
                    @Override
                    public void onResult(int code, String msg, String loginWay) {
                        if (code == 200) {
                            UnicomAccount.getInstance().setLoginWay(loginWay);
                            finish(code);
                            keepPhoneMD5(phone);
                            map = new HashMap();
                            map.put("tittle", "1");
                            LogUtils.log(LogTags.prefix + "smsCodeLogin", code + msg);
                        } else {
                            mLoginBtn.setEnabled(true);
                            ToastUtils.show(UnicomLoginActivity.this, msg);
                            map = new HashMap();
                            map.clear();
                            map.put("code", code);
                            map.put("msg", msg);
                            if(UnicomAccount.getInstance().eventListener != null) {
                                UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.LOGIN_FAILED_SMS, map);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The RemoteConfig is read inside the callback whatever the code. The clause lists are
     * appended to, so a second call would add the clauses again. The starting mode comes from the
     * LOGIN_SMS bit. A first value of "first" turns off the default one-key panel, and "aaa" shows
     * the passed number and enables the one-key button.
     */
    public void queryClauseUrls() {
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int code, String msg) {
                LogUtils.debug(LogTags.prefix, "code.." + code + "msg..." + msg);
                RemoteConfig netConfig = UnicomAccount.getInstance().getLoginConfig();
                loginWay = netConfig.loginWay;
                accountLoginWay = netConfig.secondLoginWay;
                defaultOnekeyLogin = netConfig.defaultOnekeyLogin;
                ischeck = netConfig.checkAgreement;
                checkAgreement = netConfig.checkAgreement;
                resetWay = netConfig.resetWay;
                registerWay = netConfig.registerWay;
                clauseNameList.addAll(netConfig.clauseNameList);
                clauseUrlList.addAll(netConfig.clauseUrlList);
                smsLogin = (loginWay & RemoteConfig.LOGIN_SMS) != 0;
                LogUtils.log(LogTags.prefix, clauseNameList.toString() + "    " + clauseUrlList.toString());
                if (checkAgreement == 1) {
                    mCheckbox.setSelected(true);
                    agreeChecked = true;
                }
                refreshView(smsLogin);
                if (first != null) {
                    if (first.equals("first")) {
                        defaultOnekeyLogin = 0;
                    } else if (first.equals("aaa")) {
                        tvPhone.setText(phoneNumber);
                        LogUtils.log(LogTags.prefix, phoneNumber + "   phoneNumber");
                        tvLoneKeyLogin.setEnabled(true);
                    }
                }
                // 联通卡且配置默认一键登录时切换到一键登录页面
                if (SimInfoUtils.getOperatorName(UnicomLoginActivity.this).equals("中国联通")
                        && defaultOnekeyLogin == 1 && SimInfoUtils.isAvailable(UnicomLoginActivity.this)) {
                    // isGetPage lets the other-number link go back from the one-key panel to the
                    // form.
                    isGetPage = true;
                    initOneKeyLogin();
                    llPhoneLoginSign.setVisibility(View.GONE);
                    llOneKeyLogin.setVisibility(View.VISIBLE);
                }
                LogUtils.log(LogTags.prefix + "queryNetConfig", code + msg);
            }
        });
    }

    /**
     * Runs the resend countdown on the thread that created it, which is onCreate's here. countdown
     * starts at 60 and survives between runs only through the RESET message.
     */
    private class LoginHandler extends Handler {
        private WeakReference<UnicomLoginActivity> ref;
        private int countdown = 60;
        public LoginHandler(UnicomLoginActivity reference) {
            ref = new WeakReference<UnicomLoginActivity>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            UnicomLoginActivity activity = ref.get();
            switch (msg.what) {
                case MSG_TIMER_UPDATE: {
                    // Each UPDATE lowers the count and shows it; the send button stays disabled
                    // while it is above zero. At zero the timer stops, the count returns to 60,
                    // the text reads "再次获取" and the button is enabled again.
                    countdown--;
                    activity.setCodeText(countdown+"s后重新获取");
                    if (countdown > 0) {
                        setCodeEnable(false);
                    }

                    if (countdown <= 0) {
                        setCodeEnable(true);
                        activity.stopTimer();
                        countdown = 60;
                        activity.setCodeText("再次获取");
                        activity.setCodeEnable(true);
                    }
                    break;
                }
                case MSG_TIMER_RESET: {
                    countdown = 60;
                    break;
                }
                default:
                    break;
            }
        }
    }

    public void stopTimer() {
        // RESET is queued before the timer is cancelled, so the next startTimer counts down from
        // 60 again.
        Message msg = mHandler.obtainMessage(MSG_TIMER_RESET);
        mHandler.sendMessage(msg);

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    public void setCodeEnable(boolean enable) {
        mSendCodeTv.setEnabled(enable);
    }

    public void setCodeText(String text) {
        mSendCodeTv.setText(text);
    }

    public void setCallback(UnicomAccount.UnicomLoginCallback callback) {
        this.callback = callback;
    }

    public interface FinishListener {
        void onFinish(int code);
    }

    /**
     * 设置回调
     */
    public void setFinishListener(FinishListener listener) {
        this.mOnFinishListener = listener;
    }

}
