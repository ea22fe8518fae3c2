/*
 * Handles taps on the send-code button of UnicomLoginActivity's SMS login, reading and changing
 * that activity's fields directly. It reports an event when a listener is set and checks the phone
 * number. It then asks the server whether a slider puzzle is required, and requests the SMS code
 * either directly or after the puzzle is solved. On success it starts the activity's countdown and
 * passes the phone to getPhoneMD5. On failure it restores the button label and re-enables the
 * button.
 */
package cn.wo.account;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import cn.wo.account.widget.PuzzleDialog;
import util.ToastUtils;

class SmsCodeClickListener implements View.OnClickListener {
    /**
     * The activity whose views, dialog and countdown this listener controls.
     */
    final UnicomLoginActivity activity;

    SmsCodeClickListener(UnicomLoginActivity unicomLoginActivity) {
        this.activity = unicomLoginActivity;
    }

    @Override
    public void onClick(View view) {
        // The event is reported before the phone check, so taps with an invalid number are
        // reported too.
        if (UnicomAccount.getInstance().eventListener != null) {
            UnicomAccount.getInstance().eventListener.onEvent(EventListenerConfig.SMS_LOGIN_GET_CAPTCHA, null);
        }
        final String phone = activity.mPhoneEt.getText().toString().replaceAll(" ","");
        if (ValidationUtils.isValidPhone(phone)){
            activity.mSmsCodeEt.requestFocus();
            // The button stays disabled while the puzzle-requirement request is pending.
            activity.setCodeEnable(false);
            UnicomAccount.getInstance().setShowVerificationCode(phone, new UnicomAccount.ShowVerificationCallback() {
                private boolean required;
                @Override
                public void onResult(int code, JSONObject response) {

                    try {
                        required = response.getBoolean("required");
                        // Re-enabled only when "required" parses. If parsing fails the button
                        // stays disabled, required stays false, and the code is requested without
                        // a puzzle.
                        activity.setCodeEnable(true);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (required){
                        activity.blockPuzzleDialog = new PuzzleDialog(activity);
                        // Disabled again while the puzzle dialog is open.
                        activity.setCodeEnable(false);
                        activity.blockPuzzleDialog.setBlockPuzzleCallback(new PuzzleDialog.BlockPuzzleCallback() {
                            @Override
                            public void onVerified(String token) {
                                // The token from the solved puzzle goes with the SMS code request.
                                UnicomAccount.getInstance().getSMSCodeForLogin(phone, "1", token, new UnicomAccount.GetSMSCodeCallback() {
                                    @Override
                                    public void onResult(int code, String msg) {
                                        if (code == 200){
                                            activity.startTimer();
                                            activity.getPhoneMD5(phone);
                                            ToastUtils.show(activity, msg);
                                        }else {
                                            activity.setCodeText("获取验证码");
                                            activity.setCodeEnable(true);
                                            ToastUtils.show(activity, msg);
                                        }
                                    }
                                });
                            }
                        });
                        // Re-enables the send-code view after any puzzle outcome, whether the
                        // result is true or false.
                        activity.blockPuzzleDialog.setVerifyResultListener(new PuzzleDialog.VerifyResultListener() {
                            @Override
                            public void onVerifyResult(boolean result) {
                                activity.mSendCodeTv.setEnabled(true);
                            }
                        });
                        activity.blockPuzzleDialog.show();
                    }else {
                        // With no puzzle required, the code is requested with an empty token.
                        UnicomAccount.getInstance().getSMSCodeForLogin(phone, "1", "", new UnicomAccount.GetSMSCodeCallback() {
                            @Override
                            public void onResult(int code, String msg) {
                                if (code == 200) {
                                    activity.startTimer();
                                    activity.getPhoneMD5(phone);
                                    ToastUtils.show(activity, msg);
                                } else {
                                    activity.setCodeText("获取验证码");
                                    activity.setCodeEnable(true);
                                    ToastUtils.show(activity, msg);
                                }
                            }
                        });
                    }
                }
            });




        } else {
            // For an invalid number only a toast is shown and the button state is left unchanged.
            ToastUtils.show(activity,"请输入正确的手机号");
        }
    }
}
