/*
 * BiometricPrompt backend that wraps a cipher from CipherFactory in each authentication, so a
 * successful check hands back a cipher ready to use. authenticate picks a decrypting cipher built
 * from the stored IV or a fresh encrypting one, then shows the prompt on the main executor. The
 * latest caller's callback and cancellation signal are kept in fields shared by the negative
 * button and PromptCallback; the negative button, an error and a success each report to that
 * callback and then cancel that signal.
 */
package cn.wo.fingerprint;

import android.app.Activity;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;
import android.util.Base64;

import javax.crypto.Cipher;

import security.CipherFactory;
import security.PrefsStore;
import cn.wo.account.R;

public class FingerprintAuthenticator implements FingerprintBackend {
    private BiometricPrompt prompt;
    private Activity activity;
    private FingerprintHelper.AuthCallback callback;
    private CancellationSignal cancelSignal;

    private PrefsStore prefsStore;

    public FingerprintAuthenticator(Activity activity) {
        this.activity = activity;
        activity.getApplicationContext();

        // Reads the static FingerprintActivity.appContext, so FingerprintActivity.onCreate must
        // already have set it.
        prefsStore = PrefsStore.getInstance(FingerprintActivity.appContext);

        // The negative button, labelled with the use_password string, reports onAuthFailed to the
        // current callback and cancels the current signal.
        prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.title))
                .setDescription(activity.getResources().getString(R.string.touch_2_auth))
                .setSubtitle("")
                .setNegativeButton(activity.getResources().getString(R.string.use_password),
                        activity.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (callback != null) {
                                    callback.onAuthFailed();
                                }
                                cancelSignal.cancel();
                            }
                        }).build();
    }


    /*
     * callback定义了Authentication过程中的不同事件时的失败，异常，成功和取消的处理逻辑。
     * 其中哪个事件被触发取决于具体的使用场景。
     */
    @Override
    public void authenticate(boolean needCheckFingerPrint, CancellationSignal signal, final FingerprintHelper.AuthCallback callback) {
        this.callback = callback;
        this.cancelSignal = signal;

        // A caller may pass null; a fresh signal is made so the cancel calls in the callbacks
        // always have one.
        if (signal == null) {
            cancelSignal = new CancellationSignal();
        }

        cancelSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
            }
        });

        CipherFactory cipherFactory = new CipherFactory(activity);
        // true decrypts with the IV stored under "iv". false builds an encryption cipher. On any
        // exception no prompt is shown and the callback gets the error.
        if (needCheckFingerPrint) {
            try {
                // Uses the IV saved next to the encrypted token, since decryption needs the same
                // IV the encryption produced.
                byte[] iv = Base64.decode(prefsStore.getString("iv"), Base64.URL_SAFE);
                Cipher cipher = cipherFactory.createDecryptCipher(iv);
                BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                prompt.authenticate(cryptoObject, cancelSignal, activity.getMainExecutor(), new PromptCallback());
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into the text "null" rather than
                // passing null on.
                callback.onAuthError(BiometricPrompt.BIOMETRIC_ERROR_UNABLE_TO_PROCESS, String.valueOf(e.getMessage()));
            }
        }else {
            try {
                Cipher cipher = cipherFactory.createEncryptCipher();
                BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                prompt.authenticate(cryptoObject, cancelSignal, activity.getMainExecutor(), new PromptCallback());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onAuthError(BiometricPrompt.BIOMETRIC_ERROR_UNABLE_TO_PROCESS, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Reads the outer callback and cancelSignal fields at event time, so a later authenticate call
     * redirects events from a prompt that is still open.
     */
    private class PromptCallback extends BiometricPrompt.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errCode, final CharSequence errString) {
            super.onAuthenticationError(errCode, errString);
            // An error closes the prompt, and the caller's callback is told.
            callback.onAuthError(errCode, String.valueOf(errString));
            cancelSignal.cancel();
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString){
            super.onAuthenticationHelp(helpCode, helpString);
        }

        /**
         * A rejected finger is not forwarded; BiometricPrompt keeps the prompt open for another
         * try.
         */
        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            // The result carries the unlocked cipher that FingerprintActivity uses to decrypt or
            // store the token; the signal is cancelled after the callback returns.
            callback.onBiometricSucceeded(result);
            cancelSignal.cancel();

        }
    }
}
