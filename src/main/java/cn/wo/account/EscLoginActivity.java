/*
 * Runs a phone and SMS-code login screen with a themed logo and login button. onCreate binds the
 * views, attaches click handlers, then applies the theme: the button background, a GIF or static
 * logo chosen from the theme text, and digit-only input for the phone field. Sending a code
 * validates the number and, once the code is sent, runs a 60-second CountDownTimer on the button.
 * A successful login records the returned login way and finishes with result code 200.
 */
package cn.wo.account;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.wo.account.ImageUtil.GifLoader;
import cn.wo.account.ImageUtil.ImageView_Util;
import util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifImageView;

public class EscLoginActivity extends AppCompatActivity {
    private ImageView escBack;
    private ImageView_Util escLogo;
    private GifImageView escGifLogo;
    private EditText escPhone;
    private Button escPhoneDelete;
    private TextView escSendCodec;
    private EditText escInputCode;
    private TextView escLogin;
    private GradientDrawable drawableDisabled;

    /**
     * Same two-state pill background as the email register screen; drawableDisabled is kept in a
     * field, the enabled drawable is not.
     */
    private void customButton(int color) {
        GradientDrawable drawableEnable = new GradientDrawable();
        drawableEnable.setCornerRadius(ValidationUtils.dpToPx(this, 24));
        drawableEnable.setColor(color);

        drawableDisabled = new GradientDrawable();
        drawableDisabled.setCornerRadius(ValidationUtils.dpToPx(this, 24));
        drawableDisabled.setColor(color);
        drawableDisabled.setAlpha(60);

        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableEnable);
        stateListDrawable.addState(new int[]{}, drawableDisabled);
        escLogin.setBackground(stateListDrawable);
    }

    /**
     * Sets the result before finishing so the caller receives the server's code.
     */
    private void finish(int state, Intent intent) {
        setResult(state, intent);
        finish();
    }

    private void initData() {
        ThemeConfig themeConfig = UnicomAccount.getInstance().getThemeConfig();
        if (themeConfig != null) {
            customButton(themeConfig.getColor());
        }
        // No theme or no theme text ends setup here, before the phone input restrictions below.
        if (themeConfig == null || themeConfig.getText() == null) {
            return;
        }
        String url = themeConfig.getText();
        int length = url.length();
        // Only the last three characters decide the loader, case-sensitively: a text ending in
        // "logo.gif" goes to GifLoader, one ending in ".GIF" or ".png" goes to the static image
        // view.
        if (themeConfig.getText() != null && length >= 3) {
            String substring = url.substring(length - 3, length);
            if (substring.equals("gif")) {
                GifLoader.load(escGifLogo, url);
                escGifLogo.setVisibility(View.VISIBLE);
                escLogo.setVisibility(View.GONE);
            } else {
                escLogo.setImageURL(url);
                escGifLogo.setVisibility(View.GONE);
                escLogo.setVisibility(View.VISIBLE);
            }
        }
        // Limits the phone field to digits and 11 characters, with the emoji filter applied first.
        escPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        escPhone.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(11)});
    }

    private void initOnclick() {
        escBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        escLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As the login page's SMS mode: disabled while the request runs, re-enabled on
                // failure; on 200 the login way is kept and the screen returns the code.
                escLogin.setEnabled(false);
                String phone = escPhone.getText().toString().replaceAll(" ", "");
                String smsCode = escInputCode.getText().toString().replaceAll(" ", "");
                UnicomAccount.getInstance().smsCodeLogin(phone, smsCode, new UnicomAccount.SMSCodeLoginCallback() {
                    @Override
                    public void onResult(int code, String msg, String loginWay) {
                        if (code == 200) {
                            // The login way is stored on the shared account object before
                            // finishing, so it is set by the time the caller handles the result.
                            UnicomAccount.getInstance().setLoginWay(loginWay);
                            finish(code, null);
                        } else {
                            escLogin.setEnabled(true);
                            ToastUtils.show(EscLoginActivity.this, msg);
                        }
                    }
                });
            }
        });
        // The phone text is read once, during onCreate. Whether the delete button shows depends on
        // the field's content at that moment; send-code checks the number when clicked.
        String s = escPhone.getText().toString().replaceAll(" ", "");
        // The delete button is shown only when the field already had text at setup time.
        if (s.length() > 0) {
            escPhoneDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    escPhone.setText("");
                }
            });
        } else {
            escPhoneDelete.setVisibility(View.GONE);
        }

        escSendCodec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = escPhone.getText().toString().replaceAll(" ", "");
                if (!ValidationUtils.isValidPhone(phone)) {
                    ToastUtils.show(EscLoginActivity.this, "请输入正确的手机号");
                    return;
                }
                // As the login page's SMS mode: a sent code (200 or 10000) starts a 60 s countdown,
                // any other answer re-enables the button.
                escSendCodec.setEnabled(false);
                UnicomAccount.getInstance().getSMSCodeForLogin(phone, "1", "", new UnicomAccount.GetSMSCodeCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        ToastUtils.show(EscLoginActivity.this, msg);
                        if (code == 200 || code == 10000) {
                            // Each successful send creates a new timer; the button stays disabled
                            // until onFinish.
                            new CountDownTimer(60 * 1000, 1000) {
                                @Override
                                public void onTick(long l) {
                                    // Shows whole seconds left, truncated: 59,800 ms remaining
                                    // shows "59s".
                                    escSendCodec.setText(l / 1000 + "s");
                                }

                                @Override
                                public void onFinish() {
                                    escSendCodec.setEnabled(true);
                                    escSendCodec.setText("再次获取");
                                }
                            }.start();
                        } else {
                            escSendCodec.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        escBack = findViewById(R.id.esc_back);

        escLogo = findViewById(R.id.esc_logo);
        escGifLogo = findViewById(R.id.esc_gif_logo);
        escPhone = findViewById(R.id.esc_phone);
        escPhoneDelete = findViewById(R.id.esc_phone_delete);
        escSendCodec = findViewById(R.id.esc_send_codec);
        escInputCode = findViewById(R.id.esc_input_code);
        escLogin = findViewById(R.id.esc_login);
    }

    InputFilter inputFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.show(EscLoginActivity.this, "不支持输入表情");
                // Any matching character rejects the whole insertion; returning null accepts the
                // input unchanged.
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esc_login);
        StatusBarUtils.applyStatusBarStyle(this);
        // initOnclick runs before initData, so the phone field's contents are checked for the
        // delete button before the theme's input restrictions are applied.
        initView();
        initOnclick();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
