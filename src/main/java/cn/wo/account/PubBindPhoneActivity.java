/*
 * Binds a phone number. The user enters a number, requests an SMS code, types the code, ticks the
 * clause agreement and submits. onCreate wires the views, asks UnicomAccount for the remote login
 * config to build the clickable clause text, and installs the send-code, checkbox and submit
 * handlers. Sending a code first asks the server whether a puzzle check is needed, showing
 * PuzzleDialog before the SMS request when it is; a successful request starts a one-second Timer
 * whose ticks CountdownHandler turns into a countdown on the main thread. Submitting returns the
 * server message to the caller through setResult.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import util.LogTags;
import util.LogUtils;
import util.ToastUtils;
import cn.wo.account.widget.PuzzleDialog;

public class PubBindPhoneActivity extends Activity {
    private EditText mPhoneEt, mSmsCodeEt;
    private TextView mCompleteBtn,mAgreements;
    private ImageView mCheckbox,mBackImageIv;
    private RelativeLayout mCheckBoxLl;
    /**
     * Static so that the static setPubCodeEnable can reach it; each onCreate overwrites it with
     * the newest instance's view.
     */
    private static TextView mSendCodeTv;
    private SpannableString spannableString;
    /**
     * Flipped by the checkbox row; the submit handler refuses to proceed while it is false.
     */
    private boolean agreeChecked = false;
    /**
     * Each template holds one %s. initAgreements overwrites both with the formatted text, and the
     * span methods later search agreements for the 《 and 》 marks.
     */
    private String agreements="我已阅读并同意《%s》";
    private String agreementsUser="请先阅读并同意《%s》";
    /**
     * Kept in parallel with clauseUrlList and filled from the remote config. The URL at index i
     * opens when the i-th clause name in the text is tapped.
     */
    private ArrayList<String> clauseNameList =new ArrayList<>();
    private ArrayList<String> clauseUrlList =new ArrayList<>();
    public static final int MSG_TIMER = 1;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private PuzzleDialog blockPuzzleDialog;
    private Handler mHandler;
    /**
     * randomStr holds the intent's "loginWay" extra and is passed unchanged to bindPubPhone.
     */
    private String randomStr,loginWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything can start the timer, because the timer task posts to this
        // handler.
        mHandler = new CountdownHandler(this);
        setContentView(R.layout.unicom_account_activity_pub_bind_phone);
        StatusBarUtils.applyStatusBarStyle(this);
        initView();
        getData();
        // The agreement text is built later, when the config callback fires, not during onCreate.
        queryClauseUrls();
        configTheme();
        setupSendCode();
        setupCheckBox();
        setupLoginBtn();
    }

    private void configTheme() {
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
            mSendCodeTv.setTextColor(themeConfig.getColor());
        }
    }

    /**
     * Both drawables are rounded rectangles with a 24dp radius in the theme color. The
     * state_enabled entry comes first because StateListDrawable uses the first entry whose states
     * match, and the empty state set matches any state.
     */
    private void customButton(int color) {
        GradientDrawable enableDrawable = new GradientDrawable();
        enableDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        enableDrawable.setColor(color);

        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        disableDrawable.setColor(color);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enableDrawable);
        stateListDrawable.addState(new int[]{}, disableDrawable);

        mCompleteBtn.setBackground(stateListDrawable);
    }

    private void getData() {
        randomStr = getIntent().getStringExtra("loginWay");
    }

    /**
     * Enables submit only when both fields are non-empty and the number, with spaces removed,
     * passes isValidPhone. In this class only the SMS code field's watcher calls it, so the check
     * runs when the code text changes.
     */
    private void btnLoginState() {
        if(!TextUtils.isEmpty(mPhoneEt.getText().toString())
                && !TextUtils.isEmpty(mSmsCodeEt.getText().toString())
                && ValidationUtils.isValidPhone(mPhoneEt.getText().toString().replaceAll(" ",""))){
                mCompleteBtn.setEnabled(true);
        }
        else
            mCompleteBtn.setEnabled(false);
    }

    private void initView() {
        mPhoneEt = findViewById(R.id.et_username);
        mSmsCodeEt = findViewById(R.id.et_code);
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
    }

    /**
     * Static and holding a weak reference, so queued messages do not keep the Activity reachable.
     * Each MSG_TIMER message is one tick. Traced: on the first tick remainingSeconds goes from 60
     * to 59 and the label shows "59s后重新获取". On the 60th tick it reaches 0, the timer stops, the
     * label changes to "再次获取", the button is enabled and the count resets to 60 for the next send.
     */
    private static class CountdownHandler extends Handler {
        private WeakReference<PubBindPhoneActivity> activityRef;
        private int remainingSeconds = 60;

        public CountdownHandler(PubBindPhoneActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PubBindPhoneActivity activity = activityRef.get();

            if (msg.what == MSG_TIMER) {
                // 更新倒计时时间
                remainingSeconds--;
                activity.setCodeText(remainingSeconds+"s后重新获取");
                if (remainingSeconds > 0) {
                    // Keeps the send button disabled on every tick while time remains.
                    setPubCodeEnable(false);
                }
                if (remainingSeconds <= 0) {
                    // 倒计时结束
                    activity.stopTimer();
                    activity.setCodeText("再次获取");
                    setPubCodeEnable(true);
                    remainingSeconds = 60; // 重置倒计时时间
                }
            }
        }
    }


    /**
     * Static because the handler is static; it acts on whichever view mSendCodeTv last pointed to.
     */
    public static void setPubCodeEnable(boolean enable){
        mSendCodeTv.setEnabled(enable);
    }

    public void setCodeText(String str) {
        mSendCodeTv.setText(str);
    }

    /**
     * Appends one "和《%s》" per extra clause and fills in the names in order, for one to four
     * clauses. With any other count the templates stay unformatted and no spans are added. Example
     * with names A and B: agreements becomes 我已阅读并同意《A》和《B》; linkFirstClause marks 《A》 and
     * linkLastClause(1) marks 《B》.
     */
    private void initAgreements() {
        if (clauseNameList.size() == 1) {
            agreements = String.format(agreements, clauseNameList.get(0));
            agreementsUser = String.format(agreementsUser, clauseNameList.get(0));
        } else if (clauseNameList.size() == 2) {
            agreements = String.format(agreements + "和《%s》", clauseNameList.get(0), clauseNameList.get(1));
            agreementsUser = String.format(agreementsUser+ "和《%s》", clauseNameList.get(0), clauseNameList.get(1));
        } else if (clauseNameList.size() == 3) {
            agreements = String.format(agreements + "和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2));
            agreementsUser = String.format(agreementsUser + "和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2));
        }else if(clauseNameList.size() == 4){
            agreements = String.format(agreements + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2), clauseNameList.get(3));
            agreementsUser = String.format(agreementsUser + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1), clauseNameList.get(2), clauseNameList.get(3));
        }
        // Spans are placed by character offsets found in agreements, so that text must be final
        // before this point.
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
        }else if(clauseNameList.size() == 4){
            linkFirstClause();
            linkSecondAndThirdClauses();
            linkLastClause(3);
        }

        mAgreements.setText(spannableString);
        mAgreements.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreements.setHighlightColor(Color.TRANSPARENT);
        // The agreement row is made visible only here, that is, after the config has arrived with
        // at least one clause.
        findViewById(R.id.agreements_box).setVisibility(View.VISIBLE);
    }

    private void linkFirstClause() {
        // The range runs from the first 《 through the first 》 inclusive, so the brackets are
        // colored and clickable along with the name.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("《"), agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(PubBindPhoneActivity.this, clauseUrlList.get(0));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("《"), agreements.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Uses lastIndexOf, so it always marks the final 《…》 pair; i selects the URL and must be the
     * index of that last clause.
     */
    private void linkLastClause(int i) {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(PubBindPhoneActivity.this, clauseUrlList.get(i));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Offsets assume the layout 》和《name》. The second clause starts two characters after the first
     * 》 and spans its name plus both brackets. Example with names A, BB, C, D:
     * 我已阅读并同意《A》和《BB》和《C》和《D》 has its first 》 at 9. The second span is therefore 11 to 15.
     * thirdStart is 9+2+2+2+1=16 and thirdEnd is 16+1+2=19, which covers 《C》.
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
                WebviewActivity.launchWebviewActivity(PubBindPhoneActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(PubBindPhoneActivity.this, clauseUrlList.get(2));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, thirdStart, thirdEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Uses the same second-clause range as linkSecondAndThirdClauses: it starts two past the first
     * 》 and runs for the name length plus two brackets.
     */
    private void linkSecondClause() {


        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebviewActivity.launchWebviewActivity(PubBindPhoneActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, agreements.indexOf("》") + 2, agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The callback ignores code and msg and reads the cached config instead. It appends to the
     * lists without clearing them. If either list is empty, it shows a network error toast and
     * skips initAgreements, so no clause links are built.
     */
    private void queryClauseUrls() {
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int code, String msg) {
                RemoteConfig remoteConfig = UnicomAccount.getInstance().getLoginConfig();
                clauseNameList.addAll(remoteConfig.clauseNameList);
                clauseUrlList.addAll(remoteConfig.clauseUrlList);

                if (clauseNameList.size() == 0 || clauseUrlList.size() == 0) {
                    ToastUtils.show(PubBindPhoneActivity.this, "网络错误，请重新进入");
                } else {
                    initAgreements();
                }
            }
        });
    }

    private void setupCheckBox() {
        mCheckBoxLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state drives the checkbox image. agreeChecked is flipped
                // afterwards, so the branch tests the state from before the tap.
                if (!agreeChecked) {
                    mCheckbox.setSelected(true);
                } else {
                    mCheckbox.setSelected(false);
                }
                agreeChecked = !agreeChecked;
            }
        });
    }

    private void setupLoginBtn() {
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeChecked) {
                    // agreementsUser contains the clause names only after initAgreements has run;
                    // before that it is still the raw template.
                    ToastUtils.show(PubBindPhoneActivity.this, agreementsUser);
                    return;
                }
                // Disabled while the request runs to block repeat submits. It is re-enabled only
                // on failure, because success finishes the Activity.
                mCompleteBtn.setEnabled(false);
                String phone = mPhoneEt.getText().toString().replaceAll(" ","");
                String smsCode = mSmsCodeEt.getText().toString().replaceAll(" ","");
                UnicomAccount.getInstance().bindPubPhone(randomStr,phone, smsCode, new UnicomAccount.BindPubPhoneCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        Intent intent = new Intent();
                        intent.putExtra("pub",msg);
                        LogUtils.d(LogTags.TAG,"成功---"+msg);
                        if(code == 200) {
                            // Hands 200 back as the result code, with the server message under the
                            // "pub" extra.
                            finish(code,intent);
                        }else {
                            ToastUtils.show(PubBindPhoneActivity.this, msg);
                            mCompleteBtn.setEnabled(true);
                        }
                    }
                });

            }
        });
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

    private void finish(int i, Intent intent) {
        setResult(i,intent);
        finish();
    }

    private void setupSendCode() {
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mPhoneEt.getText().toString().replaceAll(" ","");
                if (phone != null) {
                    if (ValidationUtils.isValidPhone(phone)) {
                        mSmsCodeEt.requestFocus();
                        // Asks the server whether a puzzle check is needed. If reading "required"
                        // throws JSONException, isRequired keeps its default of false and the SMS
                        // is requested without a token. The send button stays enabled until the
                        // first countdown tick, one second after a successful request.
                        UnicomAccount.getInstance().setShowVerificationCode(phone, new UnicomAccount.ShowVerificationCallback() {
                            boolean isRequired;

                            @Override
                            public void onResult(int code, JSONObject result) {
                                try {
                                    isRequired = result.getBoolean("required");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (isRequired) {
                                    blockPuzzleDialog = new PuzzleDialog(PubBindPhoneActivity.this);
                                    blockPuzzleDialog.setBlockPuzzleCallback(new PuzzleDialog.BlockPuzzleCallback() {
                                        @Override
                                        public void onVerified(String token) {
                                            // Passes "2" and the puzzle token; the branch without
                                            // a puzzle passes an empty token instead.
                                            UnicomAccount.getInstance().getSMSCodeForLogin(phone, "2", token, new UnicomAccount.GetSMSCodeCallback() {
                                                @Override
                                                public void onResult(int code, String msg) {
                                                    if (code == 200) {
                                                        startTimer();
                                                        ToastUtils.show(PubBindPhoneActivity.this, msg);
                                                    } else {
                                                        // On failure the label is reset and the button
                                                        // enabled, so the user can retry at once.
                                                        setPubCodeEnable(true);
                                                        setCodeText("获取验证码");
                                                        ToastUtils.show(PubBindPhoneActivity.this, msg);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    blockPuzzleDialog.show();
                                } else {
                                    UnicomAccount.getInstance().getSMSCodeForLogin(phone, "2", "", new UnicomAccount.GetSMSCodeCallback() {
                                        @Override
                                        public void onResult(int code, String msg) {
                                            if (code == 200) {
                                                startTimer();
                                                ToastUtils.show(PubBindPhoneActivity.this, msg);
                                            } else {
                                                setPubCodeEnable(true);
                                                setCodeText("获取验证码");
                                                ToastUtils.show(PubBindPhoneActivity.this, msg);
                                            }
                                        }
                                    });

                                }
                            }
                        });
                    } else {
                        ToastUtils.show(PubBindPhoneActivity.this, "请输入正确的手机号");
                    }
                }
            }
        });
    }


    /**
     * Cancels any running timer first, so repeated sends never leave two tick sources. Ticks start
     * after one second and repeat every second on the Timer's own thread. Each tick therefore only
     * posts a message, and the handler, created on the main thread in onCreate, does the view
     * work.
     */
    private void startTimer() {
        stopTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = mHandler.obtainMessage(MSG_TIMER);
                mHandler.sendMessage(message);
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 1000L, 1000L);
    }

    /**
     * 结束计时器
     */
    public void stopTimer() {
        // Both fields are nulled, so stopTimer can be called repeatedly, for example by the
        // handler at zero and again from onDestroy.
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
        ToastUtils.cancel();
        // Stops the timer before destruction, so no new ticks are scheduled for this Activity.
        stopTimer();
        super.onDestroy();

    }
}
