/*
 * Entry point for fingerprint login that hides which platform API is in use. The constructor picks
 * a backend once by SDK level, FingerprintAuthenticator from API 28 and FingerprintManagerAuth
 * from API 23, and authenticate forwards to it. The capability checks query FingerprintManager
 * directly from API 28, ask the FingerprintManagerAuth backend on API 23 to 27, and return false
 * below that. isFingerprintAvailable combines them with the keyguard check.
 */
package cn.wo.fingerprint;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

public class FingerprintHelper {
    private Activity activity;
    private FingerprintBackend backend;

    /**
     * Success arrives through one of two methods, carrying either a FingerprintManager or a
     * BiometricPrompt result, so an implementation needs to handle both.
     */
    public interface AuthCallback{
        //开始认证
        void onAuthStarted();
        //底层指纹识别返回错误信息
        void onAuthError(int errorCode,String errString);
        //每次识别指纹失败
        void onAuthFailed();
        void onAuthCancelled();

        void onFingerprintSucceeded(FingerprintManager.AuthenticationResult result);

        void onBiometricSucceeded(BiometricPrompt.AuthenticationResult result);

    }

    /**
     * Below API 23 no backend is created, so authenticate may only be called after
     * isFingerprintAvailable, which is false there, has returned true.
     */
    public FingerprintHelper(Activity activity) {
        this.activity = activity;
        if(isApi28OrAbove()){
            this.backend = new FingerprintAuthenticator(activity);
        } else if(isApi23OrAbove()){
            this.backend = new FingerprintManagerAuth(activity);
        }
    }

    public static FingerprintHelper create(Activity activity){
        return new FingerprintHelper(activity);
    }

    private boolean isApi28OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    private boolean isApi23OrAbove(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public void authenticate(boolean needCheckFingerPrint, final AuthCallback authCallback) {
        // A new CancellationSignal is created for each call and not kept, so this class offers no
        // way to cancel the attempt.
        backend.authenticate(needCheckFingerPrint, new CancellationSignal(), authCallback);
    }


    public boolean hasEnrolledFingerprints() {
        if(isApi28OrAbove()){
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        }else if(isApi23OrAbove()){
            // The cast holds because the constructor creates a FingerprintManagerAuth on API 23 to
            // 27.
            return ((FingerprintManagerAuth)backend).hasEnrolledFingerprints();
        }
        return false;
    }

    public boolean isHardwareDetected() {
        if(isApi28OrAbove()){
            FingerprintManager fingerprintManager = activity.getSystemService(FingerprintManager.class);
            return fingerprintManager != null && fingerprintManager.isHardwareDetected();
        } else if(isApi23OrAbove()) {
            return ((FingerprintManagerAuth)backend).isHardwareDetected();
        }
        return false;
    }

    public boolean isKeyguardSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        if(keyguardManager.isKeyguardSecure())
            return true;
        else
            return false;
    }

    public boolean isFingerprintAvailable() {
        // The SDK check comes first, so short-circuiting keeps the version-specific calls from
        // running below API 23.
        return isApi23OrAbove()&&isHardwareDetected() && hasEnrolledFingerprints() && isKeyguardSecure();
    }
}
