/*
 * A phone-binding screen: the user enters a phone number and an SMS code, and the code binds that
 * phone to the account given by the uid and randomStr in the launching intent. Tapping the
 * send-code view first asks whether a puzzle check is required; if so, a PuzzleDialog runs and its
 * result is forwarded with the SMS request. A successful request starts a Timer that posts
 * MSG_TIMER once a second to CountdownHandler, which counts down from 60 and re-enables the send
 * view at zero. The agreement line is built from clause names in the remote login config, with
 * clickable spans that open each clause URL. Binding proceeds only while the checkbox is ticked,
 * and on status 200 the activity finishes with that status as its result code.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import util.LogTags;
import util.ToastUtils;
import cn.wo.account.widget.PuzzleDialog;

public class BindPhoneActivity extends Activity {

    private TextView mAgreements, mCompleteBtn;
    private EditText mPhoneEt, mSmsCodeEt;
    private ImageView mCheckbox, mBackImageIv;
    /**
     * Flipped by every tap on the checkbox row; the complete button refuses to bind while it is
     * false.
     */
    private boolean agreeChecked = false;
    /**
     * Static so that the static setBinCodeEnable, which CountdownHandler calls without an activity
     * reference, can reach the view.
     */
    private static TextView mSendCodeTv;

    /**
     * Templates whose first %s becomes the first clause name; initAgreements appends one "和《%s》"
     * per extra clause. agreementsUser is the toast text shown when binding is tried without
     * agreeing.
     */
    private String agreements = "我已阅读并同意《%s》";
    private String agreementsUser = "请先阅读并同意《%s》";
    private RelativeLayout mCheckBoxLl;
    /**
     * Filled from the remote config; the name at index i pairs with the URL at the same index when
     * a span is clicked.
     */
    private ArrayList<String> clauseNameList = new ArrayList<>();
    private ArrayList<String> clauseUrlList = new ArrayList<>();

    private PuzzleDialog blockPuzzleDialog;
    private String uid;
    private String randomStr;
    private SpannableString spannableString;
    public static final int MSG_TIMER = 1;
    //用于定时刷新textview文本
    private Handler mHandler;
    //定时器和定时器任务
    private Timer mTimer;
    private TimerTask mTimerTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument Handler constructor binds to this (main) thread's looper, so ticks
        // posted from the Timer thread update views on the UI thread.
        mHandler = new CountdownHandler(this);
        setContentView(R.layout.unicom_account_activity_bind_phone);
        StatusBarUtils.applyStatusBarStyle(this);
        initView();
        getData();
        // The query is asynchronous; the agreement text is only built inside its callback.
        queryClauseUrls();
        // Runs after initView because it styles mCompleteBtn and mSendCodeTv.
        configTheme();
        setupSendCode();
        setupCheckBox();
        setupLoginBtn();
        String tag = LogTags.TAG;

    }

    private static class CountdownHandler extends Handler {
        /**
         * Per-handler countdown state, reset to 60 once it reaches zero, so the next countdown
         * starts full.
         */
        private int secondsLeft = 60;
        /**
         * Held weakly so queued messages do not keep a finished activity alive.
         */
        private WeakReference<BindPhoneActivity> activityRef;

        public CountdownHandler(BindPhoneActivity activity) {
            super();
            this.activityRef = new WeakReference<> (activity);
        }
        @Override
        public void handleMessage(Message msg) {
            BindPhoneActivity activity = activityRef.get();
            if (msg.what == MSG_TIMER) {
                // Decremented before display, so the first tick shows "59s后重新获取" and the 60th tick
                // reaches 0.
                secondsLeft--;
                activity.setCodeText(secondsLeft +"s后重新获取");
                if (secondsLeft > 0) {
                    activity.setBinCodeEnable(false);
                }
                // At zero: stop ticking, show the retry label, re-enable the send view and reset
                // the counter for the next request.
                if (secondsLeft <= 0) {
                    activity.stopTimer();
                    activity.setCodeText("再次获取");
                    setBinCodeEnable(true);
                    secondsLeft = 60;
                }
            }
        }
    }

    /**
     * Both extras are passed unchanged to bindMobile when the user completes binding.
     */
    private void getData() {
        Intent intent=getIntent();    //用于获取当前Activity里面的Intent
        uid=intent.getStringExtra("uid");
        randomStr=intent.getStringExtra("randomStr");
    }

    /**
     * Offsets come from the formatted agreements string: indexOf("》") + 2 skips the first "》" and
     * the "和" and lands on the second "《"; the end adds the name length plus 2 for both brackets.
     * Example: first "》" at 10 and a 4-character name give the range 12 to 18.
     */
    private void linkSecondClause() {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
                agreements.indexOf("》") + 2, agreements.indexOf("》")  + 2 + clauseNameList.get(1).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan( new ClickableSpan(){
            //设置对文本的操作
            @Override
            public void onClick(View textView) { //onClick()是在文本被点击了之后会触发
                WebviewActivity.launchWebviewActivity(BindPhoneActivity.this, clauseUrlList.get(1)); //进入另外一个activity
            }
            @Override
            public void updateDrawState(TextPaint ds){
                //可以对字体的颜色，背景色，是否有下划线等操作。
                ds.setUnderlineText(false); //取消下划线
            }
        },agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Used for four clauses: colours the second and third bracketed names and links them to URLs 1
     * and 2; the last clause is handled by linkLastClause.
     */
    private void linkSecondAndThirdClauses() {
        // The third clause follows the second one and "和".
        int thirdStart = agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2 + 1;
        // Example: first "》" at 10 and a second name of 4 characters end the second clause at 18;
        // the "和" makes thirdStart 19, and a 3-character third name gives thirdEnd 24.
        int thirdEnd = thirdStart + clauseNameList.get(2).length() + 2;
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
                agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
                thirdStart, thirdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same range as the second clause's colour span, opening clauseUrlList index 1.
        spannableString.setSpan( new ClickableSpan(){
            //设置对文本的操作
            @Override
            public void onClick(View textView) { //onClick()是在文本被点击了之后会触发
                WebviewActivity.launchWebviewActivity(BindPhoneActivity.this, clauseUrlList.get(1)); //进入另外一个activity
            }
            @Override
            public void updateDrawState(TextPaint ds){
                //可以对字体的颜色，背景色，是否有下划线等操作。
                ds.setUnderlineText(false); //取消下划线
            }
        },agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Covers the third bracketed name and opens clauseUrlList index 2.
        spannableString.setSpan( new ClickableSpan(){
            //设置对文本的操作
            @Override
            public void onClick(View textView) { //onClick()是在文本被点击了之后会触发
                WebviewActivity.launchWebviewActivity(BindPhoneActivity.this, clauseUrlList.get(2)); //进入另外一个activity
            }
            @Override
            public void updateDrawState(TextPaint ds){
                //可以对字体的颜色，背景色，是否有下划线等操作。
                ds.setUnderlineText(false); //取消下划线
            }
        },thirdStart, thirdEnd,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Fetches the login config, then reads the cached RemoteConfig from UnicomAccount rather than
     * parsing the response itself.
     */
    private void queryClauseUrls() {
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int statusCode, String response) {
                RemoteConfig remoteConfig = UnicomAccount.getInstance().getLoginConfig();
                clauseNameList.addAll(remoteConfig.clauseNameList);
                clauseUrlList.addAll(remoteConfig.clauseUrlList);
                // With no names or no URLs the agreement text is never built; the user only gets a
                // network-error toast.
                if (clauseNameList.size() == 0 || clauseUrlList.size() == 0){
                    ToastUtils.show(BindPhoneActivity.this, "网络错误，请重新进入");
                    return;
                }
                // Runs only after both lists are filled, since the spans index into them.
                initAgreements();
            }
        });
    }

    /**
     * With no theme config the button background and send-view colour stay as the layout defines
     * them.
     */
    private void configTheme() {
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
            mSendCodeTv.setTextColor(themeConfig.getColor());
        }
    }

    /**
     * Builds a rounded background of 24dp radius in the theme colour for both states.
     */
    private void customButton(int color) {
        GradientDrawable enabledGradientDrawable = new GradientDrawable();
        enabledGradientDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        enabledGradientDrawable.setColor(color);

        GradientDrawable disabledGradientDrawable = new GradientDrawable();
        disabledGradientDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        disabledGradientDrawable.setColor(color);

        StateListDrawable loginBtnBgDrawable = new StateListDrawable();
        // A StateListDrawable takes the first matching state set, so the empty set after the
        // enabled one acts as the fallback for the disabled state.
        loginBtnBgDrawable.addState(new int[]{android.R.attr.state_enabled}, enabledGradientDrawable);
        loginBtnBgDrawable.addState(new int[]{}, disabledGradientDrawable);
        mCompleteBtn.setBackground(loginBtnBgDrawable);
    }

    private void setupLoginBtn() {
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After initAgreements, agreementsUser already names the clauses, so the toast
                // tells the user what to accept.
                if (!agreeChecked) {
                    ToastUtils.show(BindPhoneActivity.this, agreementsUser);
                    return;
                }
                // Disabled while the request is in flight so repeated taps do not send duplicate
                // bind requests; it is re-enabled only on failure.
                mCompleteBtn.setEnabled(false);
                // Spaces are stripped from both fields before they are sent.
                String phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                String code = mSmsCodeEt.getText().toString().replaceAll(" ", "");
                UnicomAccount.getInstance().bindMobile(uid, randomStr, phone, code, new UnicomAccount.BindPhoneCallback() {
                    @Override
                    public void onResult(int statusCode, String response) {
                        String tag = LogTags.TAG;
                        new StringBuilder().append("Code...").append(statusCode).append("....").append(response);
                        // Status 200 ends the screen with 200 as the result code; any other status
                        // shows the server response as a toast.
                        if (statusCode == 200) {
                            finish(statusCode);
                        } else {
                            mCompleteBtn.setEnabled(true);
                            ToastUtils.show(BindPhoneActivity.this, response);
                        }
                    }
                });
            }
        });

        // Each edit to the code field re-evaluates whether the complete button is enabled.
        mSmsCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnLoginState();
            }
        });
    }

    /**
     * The timer is stopped before pending messages are removed, so no further MSG_TIMER is queued
     * after the queue is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtils.cancel();
        stopTimer();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Overload that reports the bind status to the caller as the activity result code before
     * finishing.
     */
    private void finish(int statusCode) {
        setResult(statusCode);
        finish();
    }

    /**
     * Flow: validate the phone, disable the send view, ask whether a puzzle is required,
     * optionally run the puzzle, then request the SMS code and start the countdown on success.
     */
    private void setupSendCode() {
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = mPhoneEt.getText().toString().replaceAll(" ", "");
                if (phone == null) {
                    return;
                }
                // An invalid number shows a toast and leaves the send view enabled.
                if (!ValidationUtils.isValidPhone(phone)) {
                    ToastUtils.show(BindPhoneActivity.this, "请输入正确的手机号");
                    return;
                }
                mSmsCodeEt.requestFocus();
                // Disabled at once so taps during the check do not start more requests; every
                // failure path below re-enables it.
                setBinCodeEnable(false);
                UnicomAccount.getInstance().setShowVerificationCode(phone, new UnicomAccount.ShowVerificationCallback() {
                    // Defaults to false: if the result has no boolean "required", the
                    // JSONException is logged and the code takes the no-puzzle path with an empty
                    // jigsaw.
                    boolean required;
                    @Override
                    public void onResult(int statusCode, JSONObject result) {
                        try {
                            required = result.getBoolean("required");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (required) {
                            setBinCodeEnable(false);
                            blockPuzzleDialog = new PuzzleDialog(BindPhoneActivity.this);
                            blockPuzzleDialog.setBlockPuzzleCallback(new PuzzleDialog.BlockPuzzleCallback() {
                                @Override
                                public void onVerified(String jigsaw) {
                                    // The value produced by the solved puzzle is passed along with
                                    // the SMS request.
                                    UnicomAccount.getInstance().getSMSCodeForLogin(phone, "2", jigsaw, new UnicomAccount.GetSMSCodeCallback() {
                                        @Override
                                        public void onResult(int statusCode, String response) {
                                            if (statusCode == 200) {
                                                // On success the send view stays disabled; the
                                                // countdown keeps it disabled until it reaches zero.
                                                startTimer();
                                                ToastUtils.show(BindPhoneActivity.this, response);
                                            } else {
                                                setBinCodeEnable(true);
                                                // On failure the label goes back to its initial text
                                                // instead of a countdown.
                                                setCodeText("获取验证码");
                                                ToastUtils.show(BindPhoneActivity.this, response);
                                            }
                                        }
                                    });
                                }
                            });
                            // Closed without solving it, the puzzle hands the button back.
                            blockPuzzleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    setBinCodeEnable(true);
                                }
                            });
                            blockPuzzleDialog.show();
                        } else {
                            // No puzzle needed, so an empty string is sent in place of the puzzle
                            // result.
                            UnicomAccount.getInstance().getSMSCodeForLogin(phone,"2", "", new UnicomAccount.GetSMSCodeCallback() {
                                @Override
                                public void onResult(int statusCode, String response) {
                                    if (statusCode == 200) {
                                        startTimer();
                                        ToastUtils.show(BindPhoneActivity.this, response);
                                    } else {
                                        setBinCodeEnable(true);
                                        setCodeText("获取验证码");
                                        ToastUtils.show(BindPhoneActivity.this, response);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Static because CountdownHandler, a static nested class, calls it directly; it acts on the
     * shared static view.
     */
    public static void setBinCodeEnable(boolean b) {
        mSendCodeTv.setEnabled(b);
    }

    /**
     * The checkbox image's selected state mirrors agreeChecked on every tap.
     */
    private void setupCheckBox() {
        mCheckBoxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeChecked) {
                    mCheckbox.setSelected(true);
                } else {
                    mCheckbox.setSelected(false);
                }
                agreeChecked = !agreeChecked;
            }
        });
    }

    /**
     * Must run before the other setup steps in onCreate, since they all dereference these view
     * fields.
     */
    private void initView() {
        mPhoneEt = findViewById(R.id.et_username);
        mSmsCodeEt = findViewById(R.id.et_code);
        mCompleteBtn = findViewById(R.id.tv_complete);
        mAgreements = findViewById(R.id.tv_agreements);
        mCheckbox = findViewById(R.id.iv_checkbox);
        mCheckBoxLl = findViewById(R.id.ll_checkbox);
        mSendCodeTv = findViewById(R.id.tv_send_code);
        mBackImageIv= findViewById(R.id.iv_back);

        mBackImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Example with names A and B: agreements becomes "我已阅读并同意《A》和《B》". With more than four names
     * neither template is formatted and no spans are added.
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
        // Created after formatting because every span offset below is computed from the formatted
        // agreements string.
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
            // Four clauses need the middle two linked by explicit offsets, since indexOf and
            // lastIndexOf only find the first and last brackets.
            linkSecondAndThirdClauses();
            linkLastClause(3);
        }
        mAgreements.setText(spannableString);
        mAgreements.setMovementMethod(LinkMovementMethod.getInstance());//使超链接可点击
        mAgreements.setHighlightColor(0);//取消点击后的高亮(背景)显示
        // The agreement box is made visible only once the text and its spans are in place.
        findViewById(R.id.agreements_box).setVisibility(View.VISIBLE);
    }

    /**
     * Spans from the first "《" through the first "》"; the +1 includes the closing bracket because
     * span ends are exclusive.
     */
    private void linkFirstClause() {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
                agreements.indexOf("《"), agreements.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan( new ClickableSpan(){
            //设置对文本的操作
            @Override
            public void onClick(View textView) { //onClick()是在文本被点击了之后会触发
                WebviewActivity.launchWebviewActivity(BindPhoneActivity.this, clauseUrlList.get(0)); //进入另外一个activity
            }
            @Override
            public void updateDrawState(TextPaint ds){
                //可以对字体的颜色，背景色，是否有下划线等操作。
                ds.setUnderlineText(false); //取消下划线
            }
        },agreements.indexOf("《"), agreements.indexOf("》") + 1,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * lastIndexOf finds the final bracketed name; i is that clause's index in clauseUrlList,
     * declared final so the click handler can capture it.
     */
    private void linkLastClause(final int i) {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
                agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan( new ClickableSpan(){
            //设置对文本的操作
            @Override
            public void onClick(View textView) { //onClick()是在文本被点击了之后会触发
                WebviewActivity.launchWebviewActivity(BindPhoneActivity.this, clauseUrlList.get(i)); //进入另外一个activity
            }
            @Override
            public void updateDrawState(TextPaint ds){
                //可以对字体的颜色，背景色，是否有下划线等操作。
                ds.setUnderlineText(false); //取消下划线
            }
        },agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Enabled only when both fields are non-empty and the space-stripped phone passes
     * ValidationUtils.isValidPhone.
     */
    private void btnLoginState() {
        if (!TextUtils.isEmpty(mPhoneEt.getText().toString())
                && !TextUtils.isEmpty(mSmsCodeEt.getText().toString())
                && ValidationUtils.isValidPhone(mPhoneEt.getText().toString().replaceAll(" ", ""))) {
            mCompleteBtn.setEnabled(true);
        } else {
            mCompleteBtn.setEnabled(false);
        }
    }

    public void setCodeText(String text){
        mSendCodeTv.setText(text);
    }

    /**
     * Cancels and clears both task and timer, so repeated calls do nothing; called from
     * startTimer, from the handler at zero and from onDestroy.
     */
    public void stopTimer() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stops any earlier timer first so only one countdown runs at a time.
     */
    private void startTimer() {
        stopTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                //1秒发送一次通知
                Message msg = mHandler.obtainMessage(MSG_TIMER);
                mHandler.sendMessage(msg);
            }
        };
        mTimer = new Timer();
        // The first tick comes after 1000 ms and then every 1000 ms, on the Timer's own thread, so
        // each tick is handed to mHandler.
        mTimer.schedule(mTimerTask, 1000, 1000);
    }
}
