/*
 * Wraps an inflated EditText and eye icon into a password field whose text can be switched between
 * masked and shown. The constructor installs the input filters, reads the starting mask flag from
 * XML attributes, sets the icon and input type to match, and then attaches the eye click handler
 * and a text watcher. The click handler, the initial setup and hidePassword must change together,
 * because hidePassword is the only record of which state is on screen. Callers read the text
 * through getText and can attach further watchers through addTextWatcher.
 */
package cn.wo.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordInput extends LinearLayout {
    private EditText passwordEditText;
    private ImageView eyeIcon;
    private boolean hidePassword;
    /**
     * Rejects a whole insertion when any character of the source matches the pattern. Returning an
     * empty string replaces the inserted range with nothing and shows a toast. Returning null
     * keeps the input as typed. Because the matcher scans the entire source, one matching
     * character in a paste drops the whole paste.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern emojiPattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);

            if (emojiMatcher.find()) {
                Toast.makeText(getContext(), "不支持输入表情", Toast.LENGTH_SHORT).show();
                return "";
            }

            return null;
        }
    };

    public PasswordInput(Context context) {
        this(context, null);
    }

    public PasswordInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = View.inflate(context, R.layout.unicom_account_input_pwd, this);
        eyeIcon = view.findViewById(R.id.iv_eye);
        passwordEditText = view.findViewById(R.id.et_password);
        // The EditText applies filters in array order, so the pattern check sees the input before
        // the LengthFilter cuts the text to 20 characters.
        passwordEditText.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(20)});
        // Must run before the block below, which reads hidePassword to choose the starting icon
        // and input type.
        initAttributes(context, attrs);
        passwordEditText.setLongClickable(false);

        // 设置初始状态
        if (hidePassword) {
            eyeIcon.setImageResource(R.drawable.unicom_account_ic_eye_on);
            // The text class combined with the password variation masks the characters, while the
            // text class alone shows them.
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            eyeIcon.setImageResource(R.drawable.unicom_account_ic_eye_off);
            passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        eyeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hidePassword) {
                    eyeIcon.setImageResource(R.drawable.unicom_account_ic_eye_off);
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    eyeIcon.setImageResource(R.drawable.unicom_account_ic_eye_on);
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // 设置光标位置
                passwordEditText.setSelection(passwordEditText.getText().toString().length());
                passwordEditText.requestFocus();
                // Flipped last, so the branches above test the state before this tap: true means
                // the text was masked and is now shown.
                hidePassword = !hidePassword;
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deletes characters from '一' through '鿿' after each edit. Each delete edits s in
                // place, which runs this watcher again on the shortened text.
                if(s.length()>0) {
                    for (int i = 0; i < s.length(); i++) {
                        char c = s.charAt(i);
                        if (c >= '一' && c <= '鿿') {
                            s.delete(i, i + 1);
                        }
                    }
                }
            }
        });
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // If the attribute is absent, getBoolean returns true, so the field starts masked unless
        // the XML sets hide_password to false.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PasswordInput);
        if (ta == null) {
            return;
        }
        // 默认隐藏密码
        hidePassword = ta.getBoolean(R.styleable.PasswordInput_hide_password, true);
    }

    public Editable getText(){
        return passwordEditText.getText();
    }

    public void addTextWatcher(TextWatcher textWatcher){
        if(passwordEditText!=null)
            passwordEditText.addTextChangedListener(textWatcher);
    }
}
