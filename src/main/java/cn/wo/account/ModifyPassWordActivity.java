/*
 * Lets a user change the account password through two fields, one for the old password and one for
 * the new. Each field has a clear button and a show/hide eye that appear only while the field has
 * text. Both fields reject any insertion containing emoji, cap input at 20 characters, and strip
 * CJK ideographs after each edit. On submit, both values are trimmed and checked for emptiness,
 * then sent through the shared account instance; a 200 reply becomes the activity result and
 * closes the screen. onCreate binds the views in initView before initClick attaches listeners to
 * them.
 */
package cn.wo.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.ToastUtils;

public class ModifyPassWordActivity extends Activity {

    private TextView tvComplete;
    private ImageView ivBack;
    private EditText etOriginalPassword;
    private Button tvPhoneDelete;
    private EditText etNewPassword;
    private ImageView ivEye;
    private Button tvPasswordDelete;
    private ImageView ivPasswordEye;
    /**
     * Per-field toggle state, starting false. While false, the next eye tap masks the text with
     * PasswordTransformationMethod, shows the eye-on icon and sets this to true. While true, the
     * next tap reveals the text and sets it back to false.
     */
    private boolean isEye;
    private boolean isPasswordEye;

    /**
     * Stores the code as the activity result before closing, so the caller gets 200 after a
     * successful change.
     */
    private void finish(int code) {
        setResult(code);
        finish();

    }

    private void initClick() {

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, so the caller receives the Activity default
                // RESULT_CANCELED.
                ModifyPassWordActivity.this.finish();
            }
        });

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means a whitespace-only entry counts as empty, and only the trimmed
                // values are sent.
                String originalPassword = etOriginalPassword.getText().toString().trim();
                String newPassword = etNewPassword.getText().toString().trim();
                if (originalPassword.length() == 0) {
                    ToastUtils.show(ModifyPassWordActivity.this, "请输入原密码");

                } else if (newPassword.length() == 0) {
                    ToastUtils.show(ModifyPassWordActivity.this, "请输入新密码");

                } else {

                    UnicomAccount.getInstance().bindModifyPassWord(originalPassword, newPassword, new UnicomAccount.UnicomLoginCallback() {
                        @Override
                        public void onResult(int code, String msg) {
                            // Only 200 closes the screen; any other code just shows the returned
                            // message and keeps the fields for a retry.
                            if (code == 200) {
                                ToastUtils.show(ModifyPassWordActivity.this, msg);
                                finish(code);
                            } else {
                                ToastUtils.show(ModifyPassWordActivity.this, msg);
                            }
                        }
                    });

                }

            }
        });
        etOriginalPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button and eye track the text length, so emptying the field hides both
                // again.
                if (charSequence.length() == 0) {
                    tvPhoneDelete.setVisibility(View.GONE);
                    ivEye.setVisibility(View.GONE);
                } else {
                    ivEye.setVisibility(View.VISIBLE);
                    tvPhoneDelete.setVisibility(View.VISIBLE);
                    // A fresh listener replaces the old one on every non-empty change; the toggle
                    // state lives in isEye, so it carries over between listeners.
                    ivEye.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isEye) {
                                ivEye.setImageResource(R.drawable.unicom_account_ic_eye_on);
                                PasswordTransformationMethod pwdMethod = PasswordTransformationMethod.getInstance();
                                etOriginalPassword.setTransformationMethod(pwdMethod);
                                // Puts the cursor back at the end of the text after the
                                // transformation method is swapped.
                                etOriginalPassword.setSelection(etOriginalPassword.getText().toString().length());
                                isEye = true;
                            } else {
                                ivEye.setImageResource(R.drawable.unicom_account_ic_eye_off);
                                HideReturnsTransformationMethod pwdMethod = HideReturnsTransformationMethod.getInstance();
                                etOriginalPassword.setTransformationMethod(pwdMethod);
                                etOriginalPassword.setSelection(etOriginalPassword.getText().toString().length());
                                isEye = false;
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //不支持输入中文
                if (editable.length() > 0) {
                    for (int i = 0; i < editable.length(); i++) {
                        char c = editable.charAt(i);
                        // Deletes any char in U+4E00–U+9FFF (CJK Unified Ideographs) in place.
                        // Editing the Editable here fires the watchers again.
                        if (c >= 0x4E00 && c <= 0x9FFF) {
                            editable.delete(i, i + 1);
                        }
                    }
                }

            }
        });
        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    tvPasswordDelete.setVisibility(View.GONE);
                    ivPasswordEye.setVisibility(View.GONE);
                } else {
                    ivPasswordEye.setVisibility(View.VISIBLE);
                    tvPasswordDelete.setVisibility(View.VISIBLE);
                    ivPasswordEye.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!isPasswordEye) {
                                ivPasswordEye.setImageResource(R.drawable.unicom_account_ic_eye_on);
                                PasswordTransformationMethod pwdMethod = PasswordTransformationMethod.getInstance();
                                etNewPassword.setTransformationMethod(pwdMethod);
                                etNewPassword.setSelection(etNewPassword.getText().toString().length());
                                isPasswordEye = true;
                            } else {
                                ivPasswordEye.setImageResource(R.drawable.unicom_account_ic_eye_off);
                                HideReturnsTransformationMethod pwdMethod = HideReturnsTransformationMethod.getInstance();
                                etNewPassword.setTransformationMethod(pwdMethod);
                                etNewPassword.setSelection(etNewPassword.getText().toString().length());
                                isPasswordEye = false;
                            }
                        }
                    });

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //不支持输入中文
                if (editable.length() > 0) {
                    for (int i = 0; i < editable.length(); i++) {
                        char c = editable.charAt(i);
                        if (c >= 0x4E00 && c <= 0x9FFF) {
                            // Unlike the old-password watcher, this one also shows a toast for
                            // each character it removes.
                            ToastUtils.show(ModifyPassWordActivity.this, "不支持输入文字");
                            editable.delete(i, i + 1);
                        }
                    }
                }

            }
        });
        tvPhoneDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty text fires onTextChanged with length 0, which hides this button and the
                // eye.
                etOriginalPassword.setText("");
            }
        });
        tvPasswordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etNewPassword.setText("");
            }
        });
    }

    /**
     * Shared by both password fields and placed ahead of the length cap in each filter array.
     */
    InputFilter inputFilter = new InputFilter() {
        // The surrogate-pair classes cover U+1F000–U+1F3FF and U+1F400–U+1F7FF; the last class
        // covers U+2600–U+27FF (miscellaneous symbols and dingbats).
        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // Scans the whole inserted source, not just start..end. Any match returns "", which
            // drops the entire insertion, so pasting "ab😀" adds nothing. Returning null accepts
            // the source unchanged.
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                ToastUtils.show(ModifyPassWordActivity.this, "不支持输入表情");
                return "";

            }

            return null;

        }

    };


    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        etOriginalPassword = findViewById(R.id.et_originalPassword);
        etNewPassword = findViewById(R.id.et_newPassword);
        tvComplete = findViewById(R.id.tv_complete);
        tvPhoneDelete = findViewById(R.id.tv_phone_delete);
        ivEye = findViewById(R.id.iv_eye);
        tvPasswordDelete = findViewById(R.id.tv_password_delete);
        ivPasswordEye = findViewById(R.id.iv_password_eye);
        // Turning off long press keeps the selection and paste menu from opening on the password
        // fields.
        etOriginalPassword.setLongClickable(false);
        etNewPassword.setLongClickable(false);
        // Filters run in array order: the emoji check first, then a cap of 20 UTF-16 chars.
        etOriginalPassword.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});
        etNewPassword.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(20)});
        // Both fields start empty, so their clear buttons and eyes start hidden until
        // onTextChanged sees text.
        tvPhoneDelete.setVisibility(View.GONE);
        ivEye.setVisibility(View.GONE);
        tvPasswordDelete.setVisibility(View.GONE);
        ivPasswordEye.setVisibility(View.GONE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_passwordlayout);
        StatusBarUtils.applyStatusBarStyle(this);
        // initView must run first, because initClick attaches listeners to the views it binds.
        initView();
        initClick();

    }


    @Override
    protected void onDestroy() {
        // Cancels any pending toast so it does not stay on screen after this activity is gone.
        ToastUtils.cancel();
        super.onDestroy();
    }


}
