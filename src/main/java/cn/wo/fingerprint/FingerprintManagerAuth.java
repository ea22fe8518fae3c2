/*
 * Starts a fingerprint scan through the platform FingerprintManager, tied to a Cipher from
 * CipherFactory, and passes each scan event on to a FingerprintHelper.AuthCallback. For a check,
 * the stored IV is read from PrefsStore under "iv" and decoded as URL-safe Base64. A missing
 * manager ends as a hardware-unavailable error. Any exception while building the cipher or
 * starting the scan ends as an unable-to-process error. Every path therefore reports something to
 * the callback.
 */
package cn.wo.fingerprint;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Base64;

import javax.crypto.Cipher;

import security.CipherFactory;
import security.PrefsStore;

/**
 * Backend built on FingerprintManager, for API 23 to 27. Like FingerprintAuthenticator, it
 * decrypts with the stored IV when asked to check the fingerprint, and encrypts otherwise.
 */
public class FingerprintManagerAuth implements FingerprintBackend {
    private Activity activity;
    private FingerprintManager fingerprintManager;

    public FingerprintManagerAuth(Activity activity) {
        this.activity = activity;
        // getSystemService can return null where the service is absent, so both the scan and the
        // two queries below check for null.
        this.fingerprintManager = activity.getSystemService(FingerprintManager.class);
    }

    @Override
    public void authenticate(boolean needCheckFingerPrint, CancellationSignal signal, final FingerprintHelper.AuthCallback callback) {
        if (fingerprintManager == null) {
            callback.onAuthError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, "fingerprint hardware unavailable");
            return;
        }
        // The scan can be stopped from outside only through a signal the caller passes in. A null
        // signal is replaced here by a new one that nobody else holds.
        CancellationSignal cancelSignal = signal == null ? new CancellationSignal() : signal;
        try {
            CipherFactory cipherFactory = new CipherFactory(activity);
            Cipher cipher;
            if (needCheckFingerPrint) {
                String iv = PrefsStore.getInstance(activity).getString("iv");
                // A missing or malformed IV string makes decoding or cipher setup throw, and the
                // catch below reports that as an error.
                cipher = cipherFactory.createDecryptCipher(Base64.decode(iv, Base64.URL_SAFE));
            } else {
                cipher = cipherFactory.createEncryptCipher();
            }
            // Flags are 0, and the null handler lets the framework deliver the callbacks on the
            // main looper.
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), cancelSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            callback.onAuthError(errorCode, String.valueOf(errString));
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            callback.onAuthFailed();
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            callback.onFingerprintSucceeded(result);
                        }
                    }, null);
            // This runs only after authenticate returns without throwing, so a failed start never
            // reports a start.
            callback.onAuthStarted();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // passing null on.
            callback.onAuthError(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, String.valueOf(e.getMessage()));
        }
    }

    public boolean hasEnrolledFingerprints() {
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isHardwareDetected() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }
}
