/*
 * Screen for registering an account by user name and password, with an optional captcha image and
 * agreement clauses taken from the remote login config. onCreate creates the handler and a
 * single-thread executor first, then binds views, then starts the server checks whose callbacks
 * fill those views. Captcha images are downloaded on the executor and handed to ActivityHandler as
 * MSG_UPDATE_CAPTCHA, so only the main thread touches the ImageView. The complete button is
 * enabled by the activity's own TextWatcher and, once tapped, submits through
 * UnicomAccount.registerByUsername; success posts MSG_FINISH two seconds later.
 */
package cn.wo.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.ToastUtils;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements TextWatcher so one afterTextChanged can watch the user name, password and captcha
 * fields together and toggle the complete button.
 */
public class UserRegisterActivity extends Activity implements TextWatcher {

    /**
     * Intent extra; when true, registration sends the current access token instead of an empty
     * one.
     */
    public static String EXTRA_FLAG_UPGRADE = "flag_upgrade";

    private static final int MSG_ERROR = 0x02;
    /**
     * Handled by ActivityHandler, which sets result 200 and closes the screen.
     */
    public static final int MSG_FINISH = 0x03;
    private static final int MSG_UPDATE_CAPTCHA = 0x01;

    private boolean agreeChecked = false;
    private TextView mCompleteBtn;
    private EditText mUsernameEt;
    private PasswordInput mPasswordEt;
    /**
     * Filled from the remote config in queryClauseUrls; onCreate pre-checks the box when it equals
     * 1.
     */
    private int checkAgreement;
    private TextView mAgreements;
    /**
     * Template with one %s; initAgreements appends one "和《%s》" per extra clause and formats it in
     * place, after which the span index math relies on this exact prefix.
     */
    private String agreements = "我已阅读并同意《%s》";
    /**
     * Same shape as agreements, shown as a toast when the user taps complete without agreeing.
     */
    private String agreementsUser = "请先阅读并同意《%s》";
    private SpannableString spannableString;
    private ImageView mCheckbox;
    private RelativeLayout mCheckBoxLl;
    private ImageView mBackImageIv;
    private boolean upgrade;
    private ActivityHandler mHandler;
    private EditText mImageCodeEt;
    /**
     * Single thread, so captcha downloads run one after another and never on the main thread.
     */
    Executor mExecutor;
    private ImageView mCaptcha;
    private LinearLayout mCodeInputContaioner;
    private ImageView mFreshIv;
    /**
     * Regenerated on each captcha download and sent with the registration, so the server can match
     * the typed code to the last image shown.
     */
    private int randomNum;
    /**
     * Parallel lists: the name at index i is shown as a link that opens the URL at index i.
     */
    private ArrayList<String> clauseNameList = new ArrayList<>();
    private ArrayList<String> clauseUrlList = new ArrayList<>();
    /**
     * Set from the server check or by a 10037 registration result; makes the captcha field
     * required for enabling the button and its text part of the request.
     */
    private boolean needImageCode = false;

    /**
     * Static with a weak reference so a delayed MSG_FINISH queued for two seconds does not keep a
     * closed activity in memory.
     */
    private static class ActivityHandler extends Handler {

        private WeakReference<UserRegisterActivity> activityRef;

        public ActivityHandler(UserRegisterActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final UserRegisterActivity activity = activityRef.get();
            // The screen may be gone by the time a message arrives.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_FINISH:
                    activity.setResult(200);
                    activity.finish();
                    break;
                case MSG_UPDATE_CAPTCHA:
                    // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so
                    // a failed image clears the view rather than keeping the old one.
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The captcha row stays hidden until the first image arrives.
                    if (activity.mCodeInputContaioner.getVisibility() != View.VISIBLE) {
                        activity.mCodeInputContaioner.setVisibility(View.VISIBLE);
                    }
                    activity.mCaptcha.setImageBitmap(bitmap);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unicom_account_activity_user_register);
        // Must run before initView, whose click listeners use mExecutor, and before the server
        // queries, whose callbacks use mHandler.
        init();
        StatusBarUtils.applyStatusBarStyle(this);
        initView();
        isNeedImageCode();
        queryClauseUrls();
        configTheme();
        setupCheckBox();
        setupLoginBtn();
        if (checkAgreement == 1) {
            agreeChecked = true;
            mCheckbox.setSelected(true);
        }
    }

    private void configTheme() {
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
        }
    }

    /**
     * 自定义登录按钮展示样式
     *
     * @param color 主色调
     */
    private void customButton(int color) {
        // 正常可点击状态
        GradientDrawable enableDrawable = new GradientDrawable();
        // 24 dp corner radius, converted to pixels for this screen's density.
        enableDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        enableDrawable.setColor(color);

        // 不可点击状态
        GradientDrawable disableDrawable = new GradientDrawable();
        disableDrawable.setCornerRadius(ValidationUtils.dpToPx(this, 24.0F));
        disableDrawable.setColor(color);
        // Alpha 60 of 255 gives the same colour faded for the disabled state.
        disableDrawable.setAlpha(60);

        // StateListDrawable uses the first state set that matches, so the enabled entry must come
        // before the empty set, which matches every state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, enableDrawable);
        //留空状态
        stateListDrawable.addState(new int[]{}, disableDrawable);
        mCompleteBtn.setBackground(stateListDrawable);
    }

    /**
     * Colours and links the first clause, from the first 《 to its 》 inclusive, hence the +1 on an
     * exclusive end. Example: "我已阅读并同意《A》" has 《 at index 7 and 》 at 9, so the span is 7 to 10.
     */
    private void linkFirstClause() {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
            agreements.indexOf("《"), agreements.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                WebviewActivity.launchWebviewActivity(UserRegisterActivity.this, clauseUrlList.get(0));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }

        }, agreements.indexOf("《"), agreements.indexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Uses lastIndexOf so it always marks the final 《…》 whatever the count; index selects which
     * URL that final clause opens.
     */
    private void linkLastClause(final int index) {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
            agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                WebviewActivity.launchWebviewActivity(UserRegisterActivity.this, clauseUrlList.get(index));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }

        }, agreements.lastIndexOf("《"), agreements.lastIndexOf("》") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void init() {
        mHandler = new ActivityHandler(this);
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Only one to four clauses are handled; with more, the text keeps its %s placeholder and gets
     * no links. Example with two names A and B: "我已阅读并同意《A》和《B》".
     */
    private void initAgreements() {
        if (clauseNameList.size() == 1) {
            agreements = String.format(agreements, clauseNameList.get(0));
            agreementsUser = String.format(agreementsUser, clauseNameList.get(0));
        } else if (clauseNameList.size() == 2) {
            agreements = String
                .format(agreements + "和《%s》", clauseNameList.get(0), clauseNameList.get(1));
            agreementsUser = String
                .format(agreementsUser + "和《%s》", clauseNameList.get(0), clauseNameList.get(1));
        } else if (clauseNameList.size() == 3) {
            agreements = String.format(agreements + "和《%s》和《%s》", clauseNameList.get(0),
                clauseNameList.get(1), clauseNameList.get(2));
            agreementsUser = String
                .format(agreementsUser + "和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1),
                    clauseNameList.get(2));
        } else if (clauseNameList.size() == 4) {
            agreements = String
                .format(agreements + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1),
                    clauseNameList.get(2), clauseNameList.get(3));
            agreementsUser = String
                .format(agreementsUser + "和《%s》和《%s》和《%s》", clauseNameList.get(0), clauseNameList.get(1),
                    clauseNameList.get(2), clauseNameList.get(3));
        }
        // Built only after formatting, so every span index below refers to the final text.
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
        mAgreements.setText(spannableString);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight hides the pressed background.
        mAgreements.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreements.setHighlightColor(Color.TRANSPARENT);
        // The agreements row is shown only once clauses are loaded.
        findViewById(R.id.agreements_box).setVisibility(View.VISIBLE);
    }

    private void initView() {
        upgrade = getIntent().getBooleanExtra(EXTRA_FLAG_UPGRADE, false);
        mUsernameEt = findViewById(R.id.et_username);
        mPasswordEt = findViewById(R.id.pwd_input);
        mImageCodeEt = findViewById(R.id.et_code);
        mCompleteBtn = findViewById(R.id.tv_complete);
        mAgreements = findViewById(R.id.tv_agreements);
        mCheckbox = findViewById(R.id.iv_checkbox);
        mCheckBoxLl = findViewById(R.id.ll_checkbox);
        mBackImageIv = findViewById(R.id.iv_back);
        mCaptcha = findViewById(R.id.captcha);
        mFreshIv = findViewById(R.id.iv_refresh);
        mCodeInputContaioner = findViewById(R.id.container_code_input);
        // Rejects emoji via inputFilter and caps both fields at 20 characters.
        mUsernameEt.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});
        mImageCodeEt.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});
        mBackImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserRegisterActivity.this.finish();
            }
        });
        mFreshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download does network I/O, so it runs on the executor rather than in the
                // click handler.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        showImageCode();
                    }
                });
            }
        });
        mImageCodeEt.addTextChangedListener(new TextWatcher() {
            // The range 0x4E00 to 0x9FFF is the CJK Unified Ideographs block; any such character
            // typed into the captcha field is removed with a toast.
            final int ASCII_MAX = 0x9fff;
            final int ASCII_MIN = 0x4e00;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        char index = s.charAt(i);
                        if (index >= ASCII_MIN && index <= ASCII_MAX) {
                            ToastUtils.show(UserRegisterActivity.this, "不支持输入文字");
                            // Editing s here calls afterTextChanged again recursively, so scanning
                            // repeats on the shortened text until no such character is left.
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the server whether registration needs a captcha and, if so, starts the first download
     * off the main thread.
     */
    private void isNeedImageCode() {
        UnicomAccount.getInstance().checkImageCodeNeeded
                (new UnicomAccount.NeedImageCodeCallback() {
                    @Override
                    public void onResult(boolean imageCode) {
                        needImageCode = imageCode;
                        if (needImageCode) {
                            mExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    showImageCode();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Returning "" drops the whole inserted text when any character in it matches; returning null
     * keeps the input as typed.
     */
    InputFilter inputFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
            Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.show(UserRegisterActivity.this, "不支持输入表情");
                return "";
            }
            return null;
        }
    };

    public static void launch(Context activity) {
        activity.startActivity(new Intent(activity, UserRegisterActivity.class));
    }

    /**
     * Casts the context, so callers must pass an Activity; the request code is the caller's
     * hashCode, and a successful registration returns result 200.
     */
    public static void launch(Context activity, boolean flagUpgrade) {
        Intent intent = new Intent(activity, UserRegisterActivity.class);
        intent.putExtra(EXTRA_FLAG_UPGRADE, flagUpgrade);
        ((Activity) activity).startActivityForResult(intent, activity.hashCode());
    }

    /**
     * Used for four clauses. Example "我已阅读并同意《A》和《BB》和《C》和《D》": the first 》 is at 9, so the second
     * clause spans 11 to 15 and thirdStart is 9+2+2+2+1 = 16, thirdEnd 16+1+2 = 19.
     */
    private void linkSecondAndThirdClauses() {
        // The third clause follows the second one and "和".
        int thirdStart = agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2 + 1;
        int thirdEnd = thirdStart + clauseNameList.get(2).length() + 2;
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
            agreements.indexOf("》") + 2,
            agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")), thirdStart, thirdEnd,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                WebviewActivity
                    .launchWebviewActivity(UserRegisterActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }

        }, agreements.indexOf("》") + 2,
            agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                WebviewActivity
                    .launchWebviewActivity(UserRegisterActivity.this, clauseUrlList.get(2));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }

        }, thirdStart, thirdEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Used for three clauses: the second 《 sits two characters after the first 》, past "和", and
     * the span covers the name plus both brackets.
     */
    private void linkSecondClause() {
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#5b8ff3")),
            agreements.indexOf("》") + 2,
            agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View view) {
                WebviewActivity
                    .launchWebviewActivity(UserRegisterActivity.this, clauseUrlList.get(1));
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setUnderlineText(false);
            }

        }, agreements.indexOf("》") + 2,
            agreements.indexOf("》") + 2 + clauseNameList.get(1).length() + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Takes the clause names, URLs and checkAgreement from the login config; with either list
     * empty it only toasts and the agreements row stays hidden.
     */
    private void queryClauseUrls() {
        UnicomAccount.getInstance().queryLoginConfig(new UnicomAccount.QueryNetConifgCallback() {
            @Override
            public void onResult(int state, String message) {
                RemoteConfig remoteConfig = UnicomAccount.getInstance().getLoginConfig();
                // addAll appends, so this relies on the single call from onCreate to avoid
                // duplicated clauses.
                clauseNameList.addAll(remoteConfig.clauseNameList);
                clauseUrlList.addAll(remoteConfig.clauseUrlList);
                checkAgreement = remoteConfig.checkAgreement;
                if (clauseNameList.size() == 0 || clauseUrlList.size() == 0) {
                    ToastUtils.show(UserRegisterActivity.this, "网络错误，请重新进入");
                } else {
                    initAgreements();
                }
            }
        });
    }

    /**
     * Keeps the checkbox image and agreeChecked in step; the click area is the whole row.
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

    private void setupLoginBtn() {
        mCompleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreeChecked) {
                    ToastUtils.show(UserRegisterActivity.this, agreementsUser);
                } else {
                    // Disabled while the request is in flight to block double submission; only
                    // failure results re-enable it, while success keeps it disabled until the
                    // screen closes.
                    mCompleteBtn.setEnabled(false);
                    // Spaces are stripped from every field before sending.
                    String userName = mUsernameEt.getText().toString().replaceAll(" ", "");
                    String password = mPasswordEt.getText().toString().replaceAll(" ", "");
                    String imageCode = "";
                    if (needImageCode) {
                        imageCode = mImageCodeEt.getText().toString().replaceAll(" ", "");
                    }
                    String token = "";
                    if (upgrade) {
                        token = UnicomAccount.getInstance().getAccessToken();
                    }
                    // randomNum is sent as text so the server can pair it with the captcha last
                    // fetched.
                    UnicomAccount.getInstance().registerByUsername(userName, password,
                        Integer.toString(randomNum), imageCode, token,
                        new UnicomAccount.RegisterCallback() {
                            @Override
                            public void onResult(int state, String message) {
                                ToastUtils.show(UserRegisterActivity.this, message);
                                if (state == 200) {
                                    mHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
                                } else if (state == 10037) {
                                    needImageCode = true;
                                    mExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            showImageCode();
                                        }
                                    });
                                    mCompleteBtn.setEnabled(true);
                                } else {
                                    mCompleteBtn.setEnabled(true);
                                }
                            }
                        });
                }
            }
        });
        // The activity's afterTextChanged decides when the button is usable.
        mUsernameEt.addTextChangedListener(this);
        mPasswordEt.addTextWatcher(this);
        mImageCodeEt.addTextChangedListener(this);
    }

    /**
     * Runs on the executor thread. A new randomNum is chosen before the request so the image and
     * the later registration share it; a non-200 reply or any exception leaves the current image
     * unchanged.
     */
    private void showImageCode() {
        randomNum = ValidationUtils.generateRandomCode();
        URL url = null;
        try {
            url = new URL(UnicomAccount.getInstance().baseUrl + "/captcha?randomStr=" + randomNum);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // 10-second connect and read timeouts bound how long the executor thread can block.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                Message message = Message.obtain();
                message.obj = bitmap;
                message.what = MSG_UPDATE_CAPTCHA;
                // The bitmap goes to the handler because views may only be changed on the main
                // thread.
                mHandler.sendMessage(message);
                inputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * s is whichever field changed. An empty field disables the button; otherwise it is enabled
     * only when user name and password are filled and, if needImageCode is set, the captcha field
     * too.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s.toString())) {
            if (mCompleteBtn.isEnabled()) {
                mCompleteBtn.setEnabled(false);
            }
            return;
        }

        if (!TextUtils.isEmpty(mUsernameEt.getText().toString()) && !TextUtils
            .isEmpty(mPasswordEt.getText().toString())) {
            if (TextUtils.isEmpty(mImageCodeEt.getText().toString()) && needImageCode) {
                return;
            }
            if (!mCompleteBtn.isEnabled()) {
                mCompleteBtn.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any toast still showing so it does not outlive the screen.
        ToastUtils.cancel();
        super.onDestroy();
    }
}
