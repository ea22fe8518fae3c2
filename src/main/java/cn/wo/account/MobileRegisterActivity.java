/*
 * Drives a phone-number registration screen: the user enters a phone number, requests an SMS code,
 * types a password, accepts the clauses and submits to UnicomAccount.registerByMobile. Sending a
 * code first asks the account service whether a puzzle check is needed. If it is, PuzzleDialog is
 * shown before the SMS request; after a successful send, a one-second Timer starts whose ticks go
 * through CountdownHandler on the main thread to count 60 seconds down on the send-code view.
 * Clause names and URLs arrive from the remote login config and are built into one agreement
 * sentence whose bracketed names become coloured clickable spans opening WebviewActivity. The
 * activity itself is the TextWatcher for all three inputs, keeping the complete button enabled
 * only while every field has text.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import cn.wo.account.widget.PuzzleDialog;
import util.ToastUtils;

/**
 * Register flow state is held in instance fields; onCreate must run initView before the setup
 * methods, since they attach listeners to views that initView looks up.
 */
public class MobileRegisterActivity extends Activity implements TextWatcher {
    /**
     * Message codes handled by CountdownHandler: MSG_TIMER is posted once per second by the timer
     * task, MSG_FINISH once, 2 seconds after a successful registration.
     */
    public static final int MSG_TIMER = 1;
    public static final int MSG_FINISH = 2;
    private EditText mPhoneEt;
    private EditText mSmsCodeEt;
    /**
     * Static so that the static setMobCodeEnable, and through it CountdownHandler, can reach the
     * send-code view without an activity reference; it points at the view found by the most recent
     * initView.
     */
    private static TextView mSendCodeTv;
    private PasswordInput mPasswordEt;
    private TextView mCompleteBtn;
    private TextView mAgreements;
    private RelativeLayout mCheckBoxLl;
    private ImageView mCheckbox;
    private ImageView mBackImageIv;
    /**
     * Toggled by the checkbox row and read on submit; while false, registration is refused with
     * the agreementsUser toast.
     */
    private boolean agreeChecked = false;
    private SpannableString spannableString;
    /**
     * Templates with one %s each; initAgreements overwrites both with the clause names filled in.
     * If the config never loads, agreementsUser keeps the raw template, and that is what the
     * submit toast shows.
     */
    private String agreements = "我已阅读并同意《%s》";
    private String agreementsUser = "请先阅读并同意《%s》";
    private PuzzleDialog blockPuzzleDialog;
    /**
     * Parallel lists: the name at index i is linked to the URL at the same index. Both are filled
     * by appending in the config callback.
     */
    private ArrayList<String> clauseNameList = new ArrayList<>();
    private ArrayList<String> clauseUrlList = new ArrayList<>();
    /**
     * A value of 1 means the agreement box starts checked, per the comment in onCreate.
     */
    private int checkAgreement;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private Handler mHandler;
    /**
     * True when launched through launch(Context, boolean) with true; in that case the current
     * access token is sent with the registration.
     */
    private boolean upgrade;
    public static String EXTRA_FLAG_UPGRADE = "flag_upgrade";

    public static void launch(Context context) {
        Intent intent = new Intent(context, MobileRegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Casts context to Activity, so only an Activity may be passed here, and uses its hashCode as
     * the request code; the caller's onActivityResult gets result code 200 after a successful
     * registration.
     */
    public static void launch(Context context, boolean upgrade) {
        Intent intent = new Intent(context, MobileRegisterActivity.class);
        intent.putExtra(EXTRA_FLAG_UPGRADE, upgrade);
        ((Activity)context).startActivityForResult(intent, context.hashCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread before any timer can start, so messages posted from the Timer
        // thread are handled on the main thread, where views may be touched.
        mHandler = new CountdownHandler(MobileRegisterActivity.this);
        setContentView(R.layout.unicom_account_activity_mobile_register);
        StatusBarUtils.applyStatusBarStyle(this);
        initView();
        queryClauseUrls();
        configTheme();
        setupSendCode();
        setupCheckBox();
        setupLoginBtn();
        // 1-默认勾选服务条款
        if (checkAgreement == 1) {
            // checkAgreement is set only inside the queryLoginConfig callback, so this branch sees
            // the config value only if that callback has already run; otherwise the field is still
            // 0 and the box starts unchecked.
            agreeChecked = true;
            mCheckbox.setSelected(true);
        }
    }

    /**
     * Applies a colour only when a ThemeConfig is set; otherwise the layout's own drawables and
     * colours remain.
     */
    private void configTheme(){
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if(themeConfig != null){
            customButton(themeConfig.getColor());
            mSendCodeTv.setTextColor(themeConfig.getColor());
        }
    }

    /**
     * Builds a rounded background (24dp radius) with two states: full colour when enabled, and the
     * same colour at alpha 60 of 255 otherwise. The empty state set matches every state, and a
     * StateListDrawable picks the first matching entry, so the empty set must stay after the
     * enabled entry.
     */
    private void customButton(int color){
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        buttonDrawable.setColor(color);

        GradientDrawable dis = new GradientDrawable();
        dis.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        dis.setColor(color);
        dis.setAlpha(60);
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_enabled},buttonDrawable);
        sd.addState(new int[0],dis);
        mCompleteBtn.setBackground(sd);
    }

    private void setupLoginBtn(){

        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeChecked) {
                    ToastUtils.show(MobileRegisterActivity.this,agreementsUser);
                    return;
                }
                // Disabled before the network call so that a second tap cannot submit twice; it is
                // re-enabled only on failure, while success leaves it off until the activity
                // finishes.
                mCompleteBtn.setEnabled(false);
                // Spaces are stripped from all three inputs before sending; for example "1 2 3" is
                // sent as "123".
                String phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                String code = mSmsCodeEt.getText().toString().replaceAll(" ", "");
                String password = mPasswordEt.getText().toString().replaceAll(" ", "");
                String accessToken = upgrade ? UnicomAccount.getInstance().getAccessToken() : "";
                UnicomAccount.getInstance().registerByMobile(phone, code, password, accessToken, new UnicomAccount.RegisterCallback() {
                    @Override
                    public void onResult(int code, String desc) {
                        ToastUtils.show(MobileRegisterActivity.this, desc);
                        if (code == 200) {
                            // Finishing is delayed by 2000 ms so the result toast stays visible;
                            // the handler then sets result 200 and finishes.
                            mHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
                        } else {
                            mCompleteBtn.setEnabled(true);
                        }
                    }
                });
            }
        });
        // The activity is the shared watcher for all three inputs, so a change in any of them
        // re-checks the complete button.
        mPhoneEt.addTextChangedListener(this);
        mSmsCodeEt.addTextChangedListener(this);
        mPasswordEt.addTextWatcher(this);
    }

    private void initView() {
        Intent intent = getIntent();
        // Read before the views are wired, so the submit listener set up later sees the flag.
        upgrade = intent.getBooleanExtra(EXTRA_FLAG_UPGRADE, false);
        mPhoneEt = findViewById(R.id.et_username);
        mSmsCodeEt = findViewById(R.id.et_code);
        mPasswordEt = findViewById(R.id.pwd_input);
        mCompleteBtn = findViewById(R.id.tv_complete);
        mAgreements = findViewById(R.id.tv_agreements);
        mCheckbox = findViewById(R.id.iv_checkbox);
        mCheckBoxLl = findViewById(R.id.ll_checkbox);
        mSendCodeTv = findViewById(R.id.tv_send_code);
        mBackImageIv = findViewById(R.id.iv_back);
        mBackImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Numeric keypad only, and at most 11 characters can be entered.
        mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {}});
    }

    private void setupSendCode() {
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                boolean validPhone = ValidationUtils.isValidPhone(phone);
                // No request is sent for an invalid number; the user only gets a toast.
                if (!validPhone) {
                    ToastUtils.show(MobileRegisterActivity.this, "请输入正确的手机号");
                    return;
                }
                mSmsCodeEt.requestFocus();
                // 查询获取验证码前是否需要先完成图形验证
                UnicomAccount.getInstance().setShowVerificationCode(phone, new UnicomAccount.ShowVerificationCallback() {
                    // Defaults to false, so a missing or unparseable "required" key in the
                    // response skips the puzzle and requests the SMS directly.
                    boolean required;

                    @Override
                    public void onResult(int resultCode, JSONObject resultObj) {
                        try {
                            required = resultObj.getBoolean("required");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (required) {
                            // A new dialog is built for each send attempt. The SMS request runs
                            // only after the puzzle reports a token, which is passed in place of
                            // the empty string used when no puzzle is needed.
                            blockPuzzleDialog = new PuzzleDialog(MobileRegisterActivity.this);
                            blockPuzzleDialog.setBlockPuzzleCallback(new PuzzleDialog.BlockPuzzleCallback() {
                                @Override
                                public void onVerified(String token) {
                                    UnicomAccount.getInstance().getSMSCodeForLogin(phone, "3", token, new UnicomAccount.GetSMSCodeCallback() {
                                        @Override
                                        public void onResult(int code, String resultMsg) {
                                            if (code == 200) {
                                                // On success the countdown starts; the send-code
                                                // view stays enabled until the first tick, a second
                                                // later, disables it.
                                                startTimer();
                                                ToastUtils.show(MobileRegisterActivity.this, resultMsg);
                                            } else {
                                                // On failure the send-code view gets its initial
                                                // label back and is enabled again so the user can
                                                // retry.
                                                setCodeText("获取验证码");
                                                setMobCodeEnable(true);
                                                ToastUtils.show(MobileRegisterActivity.this, resultMsg);
                                            }
                                        }

                                    });
                                }
                            });
                            blockPuzzleDialog.show();
                        } else {
                            // 无需图形验证，直接获取验证码
                            UnicomAccount.getInstance().getSMSCodeForLogin(phone, "3", "", new UnicomAccount.GetSMSCodeCallback() {
                                @Override
                                public void onResult(int code, String resultMsg) {
                                    if (code == 200) {
                                        startTimer();
                                        ToastUtils.show(MobileRegisterActivity.this, resultMsg);
                                    } else {
                                        setCodeText("获取验证码");
                                        setMobCodeEnable(true);
                                        ToastUtils.show(MobileRegisterActivity.this, resultMsg);
                                    }
                                }
                            });
                        }
                    }

                });
            }
        });
    }

    private void setupCheckBox(){
        mCheckBoxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state and agreeChecked are flipped together, so the image
                // always matches the flag checked on submit.
                if (!agreeChecked){
                    mCheckbox.setSelected(true);
                } else {
                    mCheckbox.setSelected(false);
                }
                agreeChecked = !agreeChecked;
            }
        });
    }

    private void queryClauseUrls(){
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int code, String desc) {
                // The result code is not checked: whatever config UnicomAccount holds is read, and
                // its lists are appended to the local lists rather than replacing them.
                RemoteConfig r = UnicomAccount.getInstance().getLoginConfig();
                clauseNameList.addAll(r.clauseNameList);
                clauseUrlList.addAll(r.clauseUrlList);
                checkAgreement = r.checkAgreement;
                // With no names or no URLs, initAgreements is skipped, so no links are set and
                // this code never makes the agreements box visible.
                if (clauseNameList.size() == 0 || clauseUrlList.size() == 0) {
                    ToastUtils.show(MobileRegisterActivity.this,"网络错误，请重新进入");
                }else {
                    initAgreements();
                }
            }
        });
    }

    /**
     * Fills the templates with one 《name》 per clause, joined by 和, for one to four clauses; any
     * other count leaves both templates unformatted and adds no links. For example, with names A
     * and B, agreements becomes 我已阅读并同意《A》和《B》.
     */
    private void initAgreements() {
        agreements = clauseNameList.size() == 1 ? String.format(agreements, clauseNameList.get(0)) :
                clauseNameList.size() == 2 ? String.format(agreements + "和《%s》", clauseNameList.get(0), clauseNameList.get(1)) :
                        clauseNameList.size() == 3 ? String.format(agreements + "和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2)) :
                                clauseNameList.size() == 4 ? String.format(agreements + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2), clauseNameList.get(3)) :
                                        agreements;

        agreementsUser = clauseNameList.size() == 1 ? String.format(agreementsUser, clauseNameList.get(0)) :
                clauseNameList.size() == 2 ? String.format(agreementsUser + "和《%s》", clauseNameList.get(0), clauseNameList.get(1)) :
                        clauseNameList.size() == 3 ? String.format(agreementsUser + "和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2)) :
                                clauseNameList.size() == 4 ? String.format(agreementsUser + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2), clauseNameList.get(3)) :
                                        agreementsUser;

        // The spans below are placed using indexes found in agreements, so the spannable must be
        // built from the final formatted string.
        spannableString = new SpannableString(agreements);

        // The first and last clauses are located by the first 《 and the last 》; the middle ones
        // are located by counting characters from the first 》, since indexOf would only find the
        // first bracket pair.
        if (clauseNameList.size() == 1) {
            linkFirstClause();
        } else if (clauseNameList.size() == 2) {
            linkFirstClause();
            linkLastClause(1);
        } else if (clauseNameList.size() == 3) {
            linkFirstClause();
            //登录第二条文案跳转
            linkSecondClause();
            linkLastClause(2);
        } else if (clauseNameList.size() == 4) {
            linkFirstClause();
            //登录第二条文案跳转
            linkSecondAndThirdClauses();
            linkLastClause(3);
        }

        // LinkMovementMethod is needed for ClickableSpans to receive taps, and the transparent
        // highlight hides the tap highlight.
        mAgreements.setText(spannableString);
        mAgreements.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreements.setHighlightColor(Color.TRANSPARENT);
        findViewById(R.id.agreements_box).setVisibility(View.VISIBLE);
    }

    /**
     * Spans from the first 《 through the first 》 inclusive; for 我已阅读并同意《A》和《B》 that is index 7 up
     * to 10, end exclusive. The URL is read from clauseUrlList at click time.
     */
    private void linkFirstClause() {
        // 协议第一条文案颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("《"), agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 协议第一条文案跳转
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(MobileRegisterActivity.this, clauseUrlList.get(0));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("《"), agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Uses the last bracket pair, so with a single clause it covers the same range as
     * linkFirstClause; index selects the URL for that last clause.
     */
    private void linkLastClause(int index) {
        // 协议最后一条文案颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 协议最后一条文案跳转
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(MobileRegisterActivity.this, clauseUrlList.get(index));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Starts two characters after the first 》, skipping 》 and 和, and spans the name plus both
     * brackets. With names A and BB, the first 》 is at 9, so the span runs from 11 to 15 and
     * covers 《BB》.
     */
    private void linkSecondClause() {
        // 协议第二条文案颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 协议第二条文案跳转
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(MobileRegisterActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Colours and links the second and third clauses; linkLastClause does the fourth.
     */
    private void linkSecondAndThirdClauses() {
        // The third clause follows the second one and "和".
        int thirdStart = agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2 + 1;
        // Example with names A, BB, C and D: the second clause ends at 15 and 和 sits at 15, so
        // thirdStart is 16 and thirdEnd is 19, covering 《C》.
        int thirdEnd = thirdStart + clauseNameList.get(2).length() + 2;
        // 协议第二条文案颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 协议第三条文案颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), thirdStart, thirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 协议第二条文案跳转
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(MobileRegisterActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 协议第三条文案跳转
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(MobileRegisterActivity.this, clauseUrlList.get(2));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, thirdStart, thirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables the button only when all three fields are non-empty. Phone format is checked
        // only when a code is sent, and agreement only on submit. The isEnabled guards skip
        // setting a state the button already has.
        if (TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(mPhoneEt.getText().toString()) || TextUtils.isEmpty(mSmsCodeEt.getText().toString()) || TextUtils.isEmpty(mPasswordEt.getText().toString())) {
            if (mCompleteBtn.isEnabled()) {
                mCompleteBtn.setEnabled(false);
            }
        } else {
            if (!mCompleteBtn.isEnabled()) {
                mCompleteBtn.setEnabled(true);
            }
        }
    }

    /**
     * Enables the button when the phone and code fields are non-empty and the space-stripped phone
     * passes isValidPhone; the password is not considered.
     */
    private void btnLoginState() {
        if (!TextUtils.isEmpty(mPhoneEt.getText().toString())
                && !TextUtils.isEmpty(mSmsCodeEt.getText().toString()) && ValidationUtils.isValidPhone(mPhoneEt.getText().toString().replaceAll(" ", ""))) {
            mCompleteBtn.setEnabled(true);
        } else {
            mCompleteBtn.setEnabled(false);
        }
    }

    /**
     * stopTimer runs first, so repeated sends never leave two timers ticking. The task runs on the
     * Timer's own thread, first after one second and then every second, and only posts MSG_TIMER;
     * all view work happens in the handler.
     */
    private void startTimer() {
        stopTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_TIMER));
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    /**
     * The null checks let this run when no timer exists, as in onDestroy before any code was sent.
     */
    public void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Static and acting on the static view, so CountdownHandler can call it directly.
     */
    public static void setMobCodeEnable(boolean isEnable){
        mSendCodeTv.setEnabled(isEnable);
    }

    /**
     * Holds the activity weakly so that pending messages do not keep it alive; the countdown value
     * lives here rather than in the activity.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<MobileRegisterActivity> activityRef;
        /**
         * Reset to 60 only when it reaches 0; startTimer does not reset it.
         */
        private int retrySeconds = 60;

        public CountdownHandler(MobileRegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MobileRegisterActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_TIMER:
                    // The first tick shows 59s; the 60th tick reaches 0, stops the timer, relabels
                    // the view and re-enables it.
                    retrySeconds -= 1;
                    activity.setCodeText(retrySeconds + "s后重新获取");
                    if (retrySeconds > 0) {
                        setMobCodeEnable(false);
                    }
                    if (retrySeconds <= 0) {
                        activity.stopTimer();
                        activity.setCodeText("再次获取");
                        setMobCodeEnable(true);
                        retrySeconds = 60;
                    }
                    break;
                case MSG_FINISH:
                    // Result code 200 is what the caller of launch(Context, boolean) receives.
                    activity.setResult(200);
                    activity.finish();
                    break;
            }
        }
    }

    public void setCodeText(String text) {
        mSendCodeTv.setText(text);
    }

    @Override
    protected void onDestroy() {
        ToastUtils.cancel();
        // Stopping the timer here keeps the Timer thread from posting ticks after the activity is
        // gone.
        stopTimer();
        super.onDestroy();
    }
}
