/*
 * Runs the email registration screen: the user types a mailbox, asks for an emailed code, enters
 * the code and a password, ticks the agreement box and submits. onCreate wires the views, starts
 * an async query for agreement titles and URLs, and installs click handlers and text watchers that
 * gate the complete button on non-empty fields. Code sending starts a one-second Timer whose ticks
 * are posted to SendCodeHandler, which updates the button text on the handler's thread and holds
 * the 60-second countdown. A successful registration posts a delayed finish message that sets
 * result 200; onDestroy cancels the timer and any pending messages.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.ToastUtils;

/**
 * The activity is itself the TextWatcher for the mailbox, code and password fields, so each edit
 * to any of them reaches afterTextChanged.
 */
public class EmailRegisterActivity extends Activity implements TextWatcher {

    /**
     * Message codes handled by SendCodeHandler: MSG_TIMER is one countdown tick, MSG_FINISH closes
     * the screen after a successful registration.
     */
    public static final int MSG_TIMER = 1;
    public static final int MSG_FINISH = 2;
    /**
     * Intent extra key written by launch(Context, boolean) and read in initView into the upgrade
     * flag.
     */
    public static String EXTRA_FLAG_UPGRADE = "flag_upgrade";

    private TextView mSendCodeTv;
    private TextView mCompleteBtn;
    private EditText mSmsCodeEt;
    private PasswordInput mPasswordEt;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private TextView mAgreements;
    private ImageView mCheckbox;  //选择框
    private RelativeLayout mCheckBoxLl;
    private EmailAutoCompleteView mMailBoxView;
    /**
     * Copied from the remote login config in queryClauseUrls; onCreate pre-ticks the agreement box
     * when it equals 1.
     */
    private int checkAgreement;
    private ImageView mBackImageIv;
    private boolean agreeChecked = false;//是否同意
    private SpannableString spannableString;
    private boolean upgrade;//是否为升级
    /**
     * Each template starts with one %s; initAgreements overwrites it with the filled-in text, and
     * every span offset in the link methods is computed against that final string.
     */
    private String agreements = "我已阅读并同意《%s》";
    private String agreementsUser = "请先阅读并同意《%s》";
    /**
     * Parallel lists appended to by queryClauseUrls: the title at index i is linked to the URL at
     * the same index.
     */
    private ArrayList<String> clauseNameList = new ArrayList<>();
    private ArrayList<String> clauseUrlList = new ArrayList<>();

    /**
     * Created first in onCreate, on the main thread, so countdown text updates from the Timer
     * thread run there.
     */
    private Handler mHandler;

    private void btnLoginState() {
        if (TextUtils.isEmpty(mMailBoxView.getText().toString()) || TextUtils.isEmpty(mSmsCodeEt.getText().toString()) ||
                !ValidationUtils.isValidPhone(mMailBoxView.getText().toString().replaceAll(" ", ""))) {
            mCompleteBtn.setEnabled(false);
        } else {
            mCompleteBtn.setEnabled(true);
        }
    }

    //主题配置
    private void configTheme() {
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
            mSendCodeTv.setTextColor(themeConfig.getColor());
        }
    }

    //btn改变主色调
    private void customButton(int color) {
        // Both states share the 24dp pill radius and theme color; the disabled one is drawn at
        // alpha 60 of 255.
        GradientDrawable drawableEnable = new GradientDrawable();
        drawableEnable.setCornerRadius(ValidationUtils.dpToPx(this, 24));
        drawableEnable.setColor(color);

        GradientDrawable drawableDisabled = new GradientDrawable();
        drawableDisabled.setCornerRadius(ValidationUtils.dpToPx(this, 24));
        drawableDisabled.setColor(color);
        drawableDisabled.setAlpha(60);

        // A StateListDrawable uses the first state set that matches, so the enabled entry must
        // come first; the empty set then matches every other case, which here means disabled.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableEnable);
        stateListDrawable.addState(new int[]{}, drawableDisabled);
        mCompleteBtn.setBackground(stateListDrawable);
    }

    //首位协议
    private void linkFirstClause() {
        // Spans the first 《…》 pair; the +1 makes the exclusive end include 》. With one title "AB"
        // the text is 7 prefix characters then 《AB》, so the span covers 7 to 11.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("《"),
                agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebviewActivity.launchWebviewActivity(EmailRegisterActivity.this, clauseUrlList.get(0));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Removes the default link underline; the color comes from the separate
                // ForegroundColorSpan over the same range.
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("《"), agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //末位协议
    private void linkLastClause(int index) {
        // Uses lastIndexOf so the span lands on the final 《…》 pair whatever the count; index picks
        // the matching URL, 1 to 3 depending on how many titles exist.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.lastIndexOf("《"),
                agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebviewActivity.launchWebviewActivity(EmailRegisterActivity.this, clauseUrlList.get(index));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //协议内容配置
    private void initAgreements() {
        // Only counts 1 to 4 are formatted; any other count leaves both templates unformatted and
        // adds no links. Titles are joined by 和 inside 《》 brackets.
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
        // Spans are attached after formatting because their offsets depend on the title lengths.
        spannableString = new SpannableString(agreements);
        // 设置要被点击的文本跳转链接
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
        mAgreements.setText(spannableString);
        // 设置我们的链接文本对象支持点击
        mAgreements.setMovementMethod(LinkMovementMethod.getInstance());
        // 去掉点击时的高亮背景(不设置时默认会有淡蓝色的背景显示)
        mAgreements.setHighlightColor(Color.TRANSPARENT);
        // The agreement box becomes visible only after the remote titles have arrived.
        findViewById(R.id.agreements_box).setVisibility(View.VISIBLE);
    }

    private void initView() {

        // Defaults to false, so a plain launch(Context) registers without an access token.
        upgrade = getIntent().getBooleanExtra(EXTRA_FLAG_UPGRADE, false);
        mMailBoxView = findViewById(R.id.associate_email_input);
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
            public void onClick(View view) {
                finish();
            }
        });
        // Suggests the recommended mailbox suffixes once "@" is typed.
        mMailBoxView.setAdapter(new EmailAutoCompleteView.EmailSuffixAdapter(this, mMailBoxView, android.R.layout.simple_dropdown_item_1line,
                android.R.id.text1, getResources().getStringArray(R.array.unicom_account_recommend_mail_box)));
        mMailBoxView.setTokenizer(new EmailAutoCompleteView.AtTokenizer());
        // The emoji filter runs before the 30-character length cap.
        mMailBoxView.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(30)});
    }

    /**
     * The context must be an Activity or the cast throws; its hashCode serves as the request code,
     * and the result arrives in that activity's onActivityResult.
     */
    public static void launch(Context context, boolean upgrade) {
        Intent intent = new Intent(context, EmailRegisterActivity.class);
        intent.putExtra(EXTRA_FLAG_UPGRADE, upgrade);
        ((Activity) context).startActivityForResult(intent, context.hashCode());
    }

    /**
     * Offsets assume the layout 《A》和《B》和《C》…: the first 》 plus 2 skips "》和" to reach the second 《.
     * With titles "AB","CDE","F","G", 》 is at 10, the second span is 12 to 17 and the third starts
     * at 10+2+3+2+1 = 18 and ends at 21.
     */
    private void linkSecondAndThirdClauses() {
        // The third clause follows the second one and "和".
        int thirdStart = agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2 + 1;
        // The +2 covers the surrounding 《 and 》, so a title of length 1 yields a three-character
        // span.
        int thirdEnd = thirdStart + clauseNameList.get(2).length() + 2;
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("》") + 2,
                agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), thirdStart, thirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // URL index 1 belongs to the second title and index 2 below to the third, matching
                // clauseNameList order.
                WebviewActivity.launchWebviewActivity(EmailRegisterActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebviewActivity.launchWebviewActivity(EmailRegisterActivity.this, clauseUrlList.get(2));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, thirdStart, thirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //三个协议
    private void linkSecondClause() {
        // This uses the same offset rule as linkSecondAndThirdClauses for the middle title and opens
        // clause URL 1.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("》") + 2,
                agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable span uses exactly the colored range, so taps outside the brackets do
        // nothing.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebviewActivity.launchWebviewActivity(EmailRegisterActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //获取协议URL
    private void queryClauseUrls() {
        // Answers asynchronously; until onResult runs the title lists are empty and no agreement
        // text is shown.
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int state, String msg) {
                RemoteConfig remoteConfig = UnicomAccount.getInstance().getLoginConfig();
                // addAll appends, so a second query in the same activity would duplicate entries
                // and shift indexes against the formatted text.
                clauseNameList.addAll(remoteConfig.clauseNameList);
                clauseUrlList.addAll(remoteConfig.clauseUrlList);
                checkAgreement = remoteConfig.checkAgreement;
                // Either list empty skips initAgreements, leaving the agreement box hidden and
                // only the error toast shown.
                if (clauseNameList.size() == 0 || clauseUrlList.size() == 0) {
                    ToastUtils.show(EmailRegisterActivity.this, "网络错误，请重新进入");
                } else {
                    initAgreements();
                }
            }
        });
    }

    //设置checkbox事件，修改当前状态和背景图片
    private void setupCheckBox() {
        mCheckBoxLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (agreeChecked) {
                    mCheckbox.setSelected(false);
                } else {
                    mCheckbox.setSelected(true);
                }
                // The flag flips after the view state is set; agreeChecked is what the complete
                // button checks, the selected state only drives the checkbox image.
                agreeChecked = !agreeChecked;
            }
        });
    }

    //点击完成：需先同意协议，再提交邮箱、验证码和密码进行注册，成功后延迟关闭页面
    private void setupLoginBtn() {
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Agreement is checked here on click rather than in the enable logic, so the
                // button can be enabled but still refuse with the agreementsUser text.
                if (!agreeChecked) {
                    ToastUtils.show(EmailRegisterActivity.this, agreementsUser);
                    return;
                }

                // Disabled for the duration of the request to stop repeated submissions; only a
                // non-200 answer re-enables it.
                mCompleteBtn.setEnabled(false);
                final String mailbox = mMailBoxView.getText().toString().replaceAll(" ", "");
                final String smsCode = mSmsCodeEt.getText().toString().replaceAll(" ", "");
                final String password = mPasswordEt.getText().toString().replaceAll(" ", "");
                // Upgrade mode sends the current account's access token with the registration; a
                // fresh registration sends an empty string.
                String accessToken = upgrade ? UnicomAccount.getInstance().getAccessToken() : "";
                UnicomAccount.getInstance().registerByEmail(mailbox, smsCode, password, accessToken, new UnicomAccount.RegisterCallback() {
                    @Override
                    public void onResult(int state, String msg) {
                        ToastUtils.show(EmailRegisterActivity.this, msg);
                        if (state == 200) {
                            // The 2000 ms delay lets the success toast show before SendCodeHandler
                            // sets the result and finishes.
                            mHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
                        } else {
                            mCompleteBtn.setEnabled(true);
                        }
                    }
                });
            }
        });
        // Registered after the click handler; from here on afterTextChanged controls the enabled
        // state.
        mMailBoxView.addTextChangedListener(this);
        mSmsCodeEt.addTextChangedListener(this);
        mPasswordEt.addTextWatcher(this);
    }

    //仅校验邮箱，验证成功后发送验证码
    private void setupSendCode() {
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mailbox = mMailBoxView.getText().toString().replaceAll(" ", "");
                // Only the email format is checked before sending; an invalid mailbox gives a
                // toast and no request.
                if (ValidationUtils.isValidEmail(mailbox)) {  //判断是否是正确的邮箱
                    mSmsCodeEt.requestFocus();  //请求编辑框获取焦点
                    // Disabled before the request so it cannot be sent twice; it stays disabled
                    // through the countdown on success.
                    setCodeEnable(false);
                    UnicomAccount.getInstance().sendEmailCode(mailbox, 1, new UnicomAccount.SendEmailCodeCallback() {
                        @Override
                        public void onResult(int state, String msg) {
                            if (state == 200) {
                                startTimer();
                                ToastUtils.show(EmailRegisterActivity.this, msg);
                            } else {
                                // On failure the label is reset and the button re-enabled right
                                // away, with no countdown.
                                setCodeText("获取验证码");
                                setCodeEnable(true);
                                ToastUtils.show(EmailRegisterActivity.this, msg);
                            }
                        }
                    });
                } else {
                    ToastUtils.show(EmailRegisterActivity.this, "请输入正确的邮箱");
                }
            }
        });
    }

    //定时器 60秒后重新获取
    private void startTimer() {
        // Cancelling any existing timer first keeps at most one tick source running.
        stopTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on a background thread, so the tick is posted to the handler
                // instead of touching the view here.
                Message message = mHandler.obtainMessage(MSG_TIMER);
                mHandler.sendMessage(message);
            }
        };

        mTimer = new Timer();
        // First tick after 1 s, then one per second; the countdown itself is kept in
        // SendCodeHandler.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    //停止定时器
    public void stopTimer() {
        // Nulls the fields after cancelling so a later stopTimer or startTimer sees nothing
        // running.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any setup so that callbacks and timer ticks always find a handler.
        mHandler = new SendCodeHandler(this);
        setContentView(R.layout.unicom_account_activity_email_register);
        StatusBarUtils.applyStatusBarStyle(this);
        // Views must be bound first; every following setup step reads the fields initView assigns.
        initView();
        queryClauseUrls();
        configTheme();
        setupSendCode();
        setupCheckBox();
        setupLoginBtn();
        if (checkAgreement == 1) {
            agreeChecked = true;
            mCheckbox.setSelected(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel();
        // Stopping the timer and clearing queued messages keeps ticks and the delayed finish from
        // reaching a destroyed activity.
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setCodeEnable(boolean enable) {
        mSendCodeTv.setEnabled(enable);
    }

    public void setCodeText(String txt) {
        mSendCodeTv.setText(txt);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button is enabled only while the mailbox, code and password are all non-empty; the
        // state is changed only when it differs from the current one.
        if (TextUtils.isEmpty(editable.toString()) || TextUtils.isEmpty(mMailBoxView.getText().toString()) ||
                TextUtils.isEmpty(mSmsCodeEt.getText().toString()) || TextUtils.isEmpty(mPasswordEt.getText().toString())) {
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
     * Static with a weak reference so pending messages do not keep the activity alive.
     */
    private static class SendCodeHandler extends Handler {

        private WeakReference<EmailRegisterActivity> activityRef;
        /**
         * Lives across ticks and is reset to 60 only when it reaches 0, so each countdown starts
         * from 60.
         */
        private int secondsLeft = 60;

        public SendCodeHandler(EmailRegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            EmailRegisterActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_TIMER:
                    // The first tick shows "59s后重新获取"; the 60th tick brings the count to 0.
                    secondsLeft--;
                    activity.setCodeText(secondsLeft + "s后重新获取");
                    // At zero the timer stops, the label changes and the send button is usable
                    // again.
                    if (secondsLeft <= 0) {
                        // 停止定时器
                        activity.stopTimer();
                        // 显示发送按钮
                        activity.setCodeText("再次获取");
                        activity.setCodeEnable(true);
                        secondsLeft = 60;
                    }
                    break;
                case MSG_FINISH:
                    // Result code 200 tells the launching activity that registration succeeded.
                    activity.setResult(200);
                    activity.finish();
                    break;
            }
        }
    }

    InputFilter inputFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // find() checks the whole inserted text, so one matching character rejects the entire
            // insertion, including pasted text.
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.show(EmailRegisterActivity.this, "不支持输入表情");
                // Returning "" drops the insertion; returning null below keeps it as typed.
                return "";
            }
            return null;
        }
    };

    /**
     * Plain start with no result and no upgrade extra, so upgrade is false.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, EmailRegisterActivity.class));
    }
}
