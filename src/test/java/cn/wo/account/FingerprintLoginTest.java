/*
 * Tests fingerprint login under Robolectric by supplying two things the JVM lacks. The first is an
 * AndroidKeyStore security provider whose AES generator files each new key under its alias, and
 * whose key store looks keys up there. The second is a BiometricPrompt shadow whose success result
 * carries the CryptoObject it was given. With these in place, login, touch and touch again each
 * end with a different access token. A second test feeds FingerprintHelper a cleared IV and a
 * user-cancelled prompt and checks the error codes its callback receives.
 */
package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.KeyguardManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.widget.TextView;

import java.security.Key;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.crypto.SecretKey;

import org.bouncycastle.jcajce.provider.keystore.bc.BcKeyStoreSpi;
import org.bouncycastle.jcajce.provider.symmetric.AES;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import cn.wo.fingerprint.FingerprintActivity;
import cn.wo.fingerprint.FingerprintHelper;
import security.PrefsStore;

/** The first touch keeps the account's secret under the fingerprint key, the next logs in with it. */
@Config(shadows = FingerprintLoginTest.Prompt.class)
public class FingerprintLoginTest extends Jobs {
    /** The device's key store, test side: keys its AES KeyGenerator makes are found in its KeyStore. */
    public static class AndroidKeyStore extends Provider {
        /**
         * Shared by Store and Generator and keyed by the alias taken from KeyGenParameterSpec;
         * nothing here removes entries.
         */
        static final Map<String, Key> KEYS = new HashMap<>();

        public AndroidKeyStore() {
            // Registered under the name AndroidKeyStore, so JCA lookups that name this provider
            // resolve to the classes below.
            super("AndroidKeyStore", "1", "");
            // JCA creates these classes by reflection from their names, which is why the nested
            // classes are public and static with no-argument constructors.
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyGenerator.AES", Generator.class.getName());
        }

        /**
         * BouncyCastle's key store handles everything else; only alias lookup and containment are
         * redirected to KEYS.
         */
        public static class Store extends BcKeyStoreSpi.Std {
            /**
             * The password is ignored, and an unknown alias gives null, as HashMap.get does.
             */
            public Key engineGetKey(String alias, char[] password) {
                return KEYS.get(alias);
            }

            public boolean engineContainsAlias(String alias) {
                return KEYS.containsKey(alias);
            }
        }

        public static class Generator extends AES.KeyGen {
            String alias;

            /**
             * The Android spec carries the alias but no size used here; the alias is kept and the
             * generator is set up for 256-bit AES.
             */
            protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
                alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
                engineInit(256, random);
            }

            /**
             * Each key is filed under the alias from the last engineInit, replacing any earlier
             * key with that alias.
             */
            protected SecretKey engineGenerateKey() {
                SecretKey key = super.engineGenerateKey();
                KEYS.put(alias, key);
                return key;
            }
        }
    }

    /** Hands the CryptoObject back in the result, as the platform does. */
    @Implements(BiometricPrompt.class)
    public static class Prompt extends ShadowBiometricPrompt {
        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                    BiometricPrompt.AuthenticationCallback callback) {
            super.authenticate(crypto, cancel, executor, new BiometricPrompt.AuthenticationCallback() {
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    // AuthenticationResult is built through ReflectionHelpers.callConstructor,
                    // passing the CryptoObject from this call and the int 2 as the second
                    // argument.
                    callback.onAuthenticationSucceeded(ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                            from(BiometricPrompt.CryptoObject.class, crypto), from(int.class, 2)));
                }

                public void onAuthenticationError(int code, CharSequence text) {
                    // Errors pass through unchanged, so cancel codes reach the helper's callback.
                    callback.onAuthenticationError(code, text);
                }
            });
        }
    }

    /** Opens the screen, touches the finger icon and the sensor; the screen closes logged in. */
    static void touch() throws InterruptedException {
        FingerprintActivity page = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        // login("18600000001") shows masked: the first three and last four digits stay, and the
        // middle four become asterisks.
        assertEquals("186****0001", ((TextView) page.findViewById(R.id.phone_number)).getText().toString());
        page.findViewById(R.id.tv_finger_login).performClick();
        // Completes the session the click started; through Prompt, the result carries the
        // CryptoObject.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        await(page::isFinishing);
    }

    @Test
    public void firstTouchKeepsTheSecretAndTheNextLogsInWithIt() throws Exception {
        // The provider must be present before the app asks for an AndroidKeyStore key store or key
        // generator.
        Security.addProvider(new AndroidKeyStore());
        // A secure keyguard, detected hardware and one enrolled fingerprint are all set before the
        // screen is opened.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        caller();
        login("18600000001");
        String token = UnicomAccount.getInstance().getAccessToken();
        touch();
        // The left operand is evaluated before the assignment, so this compares the login token
        // with the new one and leaves token holding the first touch's token for the next check.
        assertNotEquals(token, token = UnicomAccount.getInstance().getAccessToken());
        touch();
        // The second touch decrypts the kept secret and logs in again, yielding yet another token.
        assertNotEquals(token, UnicomAccount.getInstance().getAccessToken());
    }

    /** Without a kept IV no prompt can start, and a prompt the user dismisses ends: the caller hears of both. */
    @Test
    public void noStoredIvAndADismissedPromptReachTheCaller() throws Exception {
        Security.addProvider(new AndroidKeyStore());
        caller();
        FingerprintActivity page = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        // Clears the stored IV, so the authenticate call with true has no IV to work with.
        PrefsStore.getInstance(page).putString("iv", null);
        List<Integer> errors = new ArrayList<>();
        FingerprintHelper.AuthCallback callback = new FingerprintHelper.AuthCallback() {
            public void onAuthStarted() { }
            public void onAuthError(int code, String text) { errors.add(code); }
            public void onAuthFailed() { }
            public void onAuthCancelled() { }
            public void onFingerprintSucceeded(FingerprintManager.AuthenticationResult result) { }
            public void onBiometricSucceeded(BiometricPrompt.AuthenticationResult result) { }
        };
        // With true and no IV, the first call must fail at once with UNABLE_TO_PROCESS; the second
        // call, with false, opens the prompt cancelled below.
        FingerprintHelper.create(page).authenticate(true, callback);
        FingerprintHelper.create(page).authenticate(false, callback);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "取消");
        // Runs anything the cancelled prompt posted to the main looper before the codes are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The order shows the missing-IV error arrives before the cancel, and that no other error
        // was reported.
        assertEquals(List.of(BiometricPrompt.BIOMETRIC_ERROR_UNABLE_TO_PROCESS, BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED), errors);
    }
}
