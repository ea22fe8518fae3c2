/*
 * Lets the user reset a password by phone number or by email; the "resetMethod" extra picks the
 * mode (0 phone, 1 email). The send-code button checks the account. In phone mode it first asks
 * the server whether a slider puzzle is required, then requests a code. A successful request
 * starts a 60-second countdown. The countdown uses a java.util.Timer that posts MSG_TIMER to a
 * handler each second, and the handler updates the static send-code view. The account, code and
 * password fields drive the completion button through afterTextChanged, and submitting calls the
 * email or mobile reset, finishing with result 200 on success.
 */
package cn.wo.account;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import cn.wo.account.widget.PuzzleDialog;
import util.ToastUtils;

/**
 * 重置密码
 */
public class ResetPwdActivity extends Activity implements TextWatcher {

    private EditText mPhoneEt;
    private EditText mSmsCodeEt;
    private PasswordInput mPasswordEt;
    private TextView mCompleteBtn;
    /**
     * Static so that the static setCodeEnable and the static countdown handler can reach it; it
     * holds the view found by the most recently created instance.
     */
    private static TextView mSendCodeTv;
    private ImageView mBackImageIv;
    /**
     * Created in onCreate on the main thread; the timer task posts its ticks here so that view
     * changes happen on that thread.
     */
    private Handler mHandler;
    /**
     * The only message code that CodeCountdownHandler reacts to.
     */
    public static final int MSG_TIMER = 1;
    /**
     * startTimer replaces this timer and its task together; stopTimer cancels both and sets them
     * to null.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Also decides the branch in both click handlers, where any value other than 1 is treated as
     * phone mode.
     */
    private int resetMethod = 0;//0手机重置，1邮箱重置
    /**
     * Holds the most recently created slider-puzzle dialog in phone mode.
     */
    private PuzzleDialog blockPuzzleDialog;

    /**
     * Sets the result code before finishing; it is called only with 200 after a successful reset.
     */
    private void finish(int code) {
        setResult(code);
        finish();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Must run after initView, because refreshView changes the account field that initView
        // looks up; onCreate keeps that order.
        refreshView(getIntent().getIntExtra("resetMethod", 0));
    }

    /**
     * 倒计时Handle
     */
    private static class CodeCountdownHandler extends Handler {
        /**
         * Counts down once per tick and goes back to 60 when it reaches zero, so the next
         * countdown starts full. The first tick shows "59s后重新获取". The 60th tick reaches 0, briefly
         * sets "0s后重新获取" and then replaces it with "再次获取".
         */
        private int secondsLeft = 60;
        /**
         * Held weakly so that queued tick messages do not keep the activity reachable.
         */
        private WeakReference<ResetPwdActivity> activityRef;

        public CodeCountdownHandler(ResetPwdActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ResetPwdActivity activity = activityRef.get();
            if (msg.what == MSG_TIMER) {
                --secondsLeft;
                // The label is updated on every tick before the zero check, so the zero branch
                // below overwrites it.
                activity.setCodeText(secondsLeft + "s后重新获取");
                if (secondsLeft > 0) {
                    setCodeEnable(false);
                }
                if (secondsLeft <= 0) {
                    // The timer is stopped before the button is re-enabled so no further ticks
                    // arrive.
                    activity.stopTimer();
                    activity.setCodeText("再次获取");
                    setCodeEnable(true);
                    secondsLeft = 60;
                }
            }
        }
    }


    /**
     * 初始化View
     */
    private void initView() {
        mPhoneEt = findViewById(R.id.et_username);
        mSmsCodeEt = findViewById(R.id.et_code);
        mPasswordEt = findViewById(R.id.pwd_input);
        mCompleteBtn = findViewById(R.id.tv_complete);
        mSendCodeTv = findViewById(R.id.tv_send_code);
        mBackImageIv = findViewById(R.id.iv_back);
        mBackImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 刷新View
     */
    private void refreshView(int method) {
        // Stored before the switch; for values other than 0 and 1 the field keeps the hint, input
        // type and filters from the layout.
        this.resetMethod = method;
        switch (method) {
            case 0:
                mPhoneEt.setHint("请输入手机号");
                mPhoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Phone mode accepts digits only, capped at 11 characters.
                mPhoneEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11) {
                }});
                break;
            case 1:
                mPhoneEt.setHint("请输入邮箱");
                mPhoneEt.setInputType(InputType.TYPE_CLASS_TEXT);
                // Email mode runs the emoji filter before the 30-character length limit.
                mPhoneEt.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(30)});
                break;
            default:
                break;
        }
    }

    /**
     * Static so that CodeCountdownHandler can call it; it acts on the shared static send-code
     * view.
     */
    public static void setCodeEnable(boolean isEnable) {
        mSendCodeTv.setEnabled(isEnable);
    }

    public void setCodeText(String text) {
        mSendCodeTv.setText(text);
    }

    /**
     * 配置主题颜色
     */
    private void configTheme() {
        // Without a theme config the button and the send-code text keep the colours from the
        // layout.
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
            mSendCodeTv.setTextColor(themeConfig.getColor());
        }
    }

    /**
     * Enables the completion button when both the account field and the code field are non-empty;
     * the password is not checked here.
     */
    private void btnLoginState() {
        if (!TextUtils.isEmpty(mPhoneEt.getText().toString())
                && !TextUtils.isEmpty(mSmsCodeEt.getText().toString())
                && !TextUtils.isEmpty(mPhoneEt.getText().toString())) {
            mCompleteBtn.setEnabled(true);
        } else {
            mCompleteBtn.setEnabled(false);
        }
    }

    /**
     * Builds a rounded background in the theme colour for the completion button. It is fully
     * opaque when enabled and uses alpha 60 out of 255 otherwise.
     */
    private void customButton(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // 设置圆角
        drawable.setCornerRadius(ValidationUtils.dpToPx(this, 24));
        drawable.setColor(color);
        GradientDrawable drawable2 = new GradientDrawable();
        drawable2.setCornerRadius(ValidationUtils.dpToPx(this, 24));
        drawable2.setColor(color);
        drawable2.setAlpha(60);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // state, so it has to be added after state_enabled to act as the disabled fallback.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);
        stateListDrawable.addState(new int[]{}, drawable2);

        mCompleteBtn.setBackground(stateListDrawable);
    }

    private void setupLoginBtn() {
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request is in flight and turned back on when the reset
                // fails.
                mCompleteBtn.setEnabled(false);
                // Spaces are removed from all three inputs, so "138 1234" is sent as "1381234".
                String phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                String smsCode = mSmsCodeEt.getText().toString().replaceAll(" ", "");
                String password = mPasswordEt.getText().toString().replaceAll(" ", "");
                if (phone != null && smsCode != null && password != null) {
                    // A resetMethod of 1 resets by email with the entered address; any other value
                    // resets by mobile number.
                    if (resetMethod == 1) {
                        UnicomAccount.getInstance().resetPwdByEmail(phone, smsCode, password, new UnicomAccount.ResetPwdCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                // The server message is shown on both success and failure; only
                                // code 200 finishes the activity.
                                ToastUtils.show(ResetPwdActivity.this, message);
                                if (code == 200) {
                                    finish(code);
                                } else {
                                    mCompleteBtn.setEnabled(true);
                                }
                            }
                        });
                    } else {
                        UnicomAccount.getInstance().resetPwdByMobile(phone, smsCode, password, new UnicomAccount.ResetPwdCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                ToastUtils.show(ResetPwdActivity.this, message);
                                if (code == 200) {
                                    finish(code);
                                } else {
                                    mCompleteBtn.setEnabled(true);
                                }
                            }
                        });
                    }

                }
            }
        });
        // All three fields report to afterTextChanged, which recalculates whether the completion
        // button is enabled after each edit.
        mPhoneEt.addTextChangedListener(this);
        mSmsCodeEt.addTextChangedListener(this);
        mPasswordEt.addTextWatcher(this);
    }

    /**
     * 发送验证码
     */
    private void setupSendCode() {
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Holds an email address or a phone number depending on resetMethod, with spaces
                // removed.
                final String phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                if (resetMethod == 1) {
                    if (!ValidationUtils.isValidEmail(phone)) {
                        ToastUtils.show(ResetPwdActivity.this, "请输入正确的邮箱");
                        return;
                    }
                    mSmsCodeEt.requestFocus();
                    // In email mode the button is disabled before the request; on failure the
                    // label goes back to "获取验证码" and the button is re-enabled.
                    setCodeEnable(false);
                    if (phone != null) {
                        UnicomAccount.getInstance().sendEmailCode(phone, 2, new UnicomAccount.SendEmailCodeCallback() {
                            @Override
                            public void onResult(int code, String message) {
                                if (code == 200) {
                                    startTimer();
                                    ToastUtils.show(ResetPwdActivity.this, message);
                                } else {
                                    setCodeText("获取验证码");
                                    setCodeEnable(true);
                                    ToastUtils.show(ResetPwdActivity.this, message);
                                }
                            }
                        });
                    }
                } else {
                    // 验证手机号是否合法
                    if (ValidationUtils.isValidPhone(phone)) {
                        mSmsCodeEt.requestFocus();
                        // In phone mode the server is first asked whether a slider puzzle must be
                        // solved before a code can be sent.
                        UnicomAccount.getInstance().setShowVerificationCode(phone, new UnicomAccount.ShowVerificationCallback() {
                            boolean required;

                            @Override
                            public void onResult(int code, JSONObject response) {
                                try {
                                    // If "required" is missing or not a boolean, the exception is
                                    // printed and required keeps its default of false, so the code
                                    // is requested without a puzzle.
                                    required = response.getBoolean("required");//要不要滑动验证
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (required) {
                                    // The token from a solved puzzle is passed with the code
                                    // request; success starts the countdown and failure resets the
                                    // button.
                                    blockPuzzleDialog = new PuzzleDialog(ResetPwdActivity.this);
                                    blockPuzzleDialog.setBlockPuzzleCallback(new PuzzleDialog.BlockPuzzleCallback() {
                                        @Override
                                        public void onVerified(String token) {
                                            UnicomAccount.getInstance().getSMSCodeForLogin(phone, "4", token, new UnicomAccount.GetSMSCodeCallback() {
                                                @Override
                                                public void onResult(int code, String msg) {
                                                    if (code == 200) {
                                                        startTimer();
                                                        ToastUtils.show(ResetPwdActivity.this, msg);
                                                    } else {
                                                        setCodeEnable(true);
                                                        setCodeText("获取验证码");
                                                        ToastUtils.show(ResetPwdActivity.this, msg);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    blockPuzzleDialog.show();
                                } else {
                                    // 获取验证码
                                    UnicomAccount.getInstance().getSMSCodeForLogin(phone, "4", "", new UnicomAccount.GetSMSCodeCallback() {
                                        @Override
                                        public void onResult(int code, String msg) {
                                            if (code == 200) {
                                                startTimer();
                                                ToastUtils.show(ResetPwdActivity.this, msg);
                                            } else {
                                                setCodeText("获取验证码");
                                                setCodeEnable(true);
                                                ToastUtils.show(ResetPwdActivity.this, msg);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // 提示用户输入合法的手机号
                    else {
                        ToastUtils.show(ResetPwdActivity.this, "请输入正确的手机号");
                    }
                }
            }
        });
    }

    /**
     * 开启倒计时
     */
    private void startTimer() {
        stopTimer(); //再次启动定时器前，要确保先停掉了之前的定时器
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage(MSG_TIMER);
                mHandler.sendMessage(msg);
            }
        };
        // A new Timer is created each time because a cancelled Timer cannot schedule more tasks.
        mTimer = new Timer();
        // 发送验证码，开启倒计时
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new CodeCountdownHandler(this);
        setContentView(R.layout.unicom_account_activity_reset_pwd);
        StatusBarUtils.applyStatusBarStyle(this);
        initView();
        configTheme();
        getData();
        setupSendCode();
        setupLoginBtn();
    }

    /**
     * Does nothing when no timer is running. Setting both references to null lets the next
     * startTimer begin from a clean state.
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

    @Override
    protected void onDestroy() {
        // The timer is stopped before the activity is torn down so no more ticks are posted to the
        // handler.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after an edit to any of the three watched fields. The button is enabled only when
        // the account, code and password are all non-empty, and the isEnabled checks skip calls
        // that would not change the state.
        if (!TextUtils.isEmpty(s.toString())
                && !TextUtils.isEmpty(mPhoneEt.getText().toString())
                && !TextUtils.isEmpty(mSmsCodeEt.getText().toString())
                && !TextUtils.isEmpty(mPasswordEt.getText().toString())) {
            if (!mCompleteBtn.isEnabled()) {
                mCompleteBtn.setEnabled(true);
            }
        } else {
            if (mCompleteBtn.isEnabled()) {
                mCompleteBtn.setEnabled(false);
            }
        }
    }

    /**
     * Used only in email mode. If any character in the inserted text falls in the listed emoji
     * surrogate ranges or in U+2600 to U+27FF, the whole insertion is dropped, so pasting text
     * with a single emoji discards all of it. Returning null keeps the input unchanged.
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]", Pattern.UNICODE_CASE |
                Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 如果匹配了表情符号，返回空字符串表示过滤掉该字符
            if (emojiPattern.matcher(source).find()) {
                ToastUtils.show(ResetPwdActivity.this, "不支持输入表情");
                return "";
            }
            return null;
        }
    };

}
