/*
 * Screen that shows the signed-in account's avatar and masked mobile number and logs in again with
 * a fingerprint or biometric check. onCreate stores the application context, binds views, then
 * tests device support, which decides whether the fingerprint icon takes clicks. A click asks
 * FingerprintHelper to authenticate; while nothing is stored, the refresh token is encrypted with
 * the authenticated cipher and saved under "pwdEncode" with its IV under "iv", and later checks
 * decrypt that value. The token then goes to UnicomAccount.switchToken, and the screen closes on
 * code 200, while a separate link opens the Unicom login page instead.
 */
package cn.wo.fingerprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import security.PrefsStore;
import cn.wo.account.ImageUtil.ImageView_Util;
import cn.wo.account.R;
import cn.wo.account.TokenInfo;
import cn.wo.account.UnicomAccount;
import cn.wo.account.UserInfo;

import javax.crypto.Cipher;

public class FingerprintActivity extends Activity implements View.OnClickListener {

    private ImageView_Util headImage;
    private TextView phoneView;
    private ImageView fingerLoginView;
    private TextView otherLoginView;
    private TextView cleanView;

    //用来暂时存放the application context
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    /**
     * Gate checked on each icon click; while false, a toast asks the user to enable fingerprint
     * login first.
     */
    private boolean fingerprintEnabled = true;

    /**
     * Holds the encrypted token and its IV; FingerprintAuthenticator reads "iv" from the store it
     * gets with the same application context.
     */
    private PrefsStore prefsStore;
    /**
     * Created only on API 23 and above, so it stays null on older devices, where the icon is made
     * unclickable.
     */
    private FingerprintHelper fingerprintHelper;

    /**
     * Support needs API 23 plus hardware, an enrolled fingerprint and a secure lock screen; a
     * toast reports the outcome and the result sets whether the fingerprint icon accepts clicks.
     */
    private void checkFingerprintSupport() {
        boolean supportFinger = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintHelper = FingerprintHelper.create(this);
            //API 23 以上，手机硬件支持指纹识别，有指纹解锁，而且能正常使用
            if (fingerprintHelper.isHardwareDetected() && fingerprintHelper.hasEnrolledFingerprints() && fingerprintHelper.isKeyguardSecure()) {
                Toast.makeText(this, "手机硬件支持指纹登录", Toast.LENGTH_SHORT ).show();
                supportFinger = true;
            }else{
                Toast.makeText(this, "手机硬件不支持指纹登录", Toast.LENGTH_SHORT ).show();
            }
        }else {
            Toast.makeText(this, "API 低于23,不支持指纹登录", Toast.LENGTH_SHORT).show();
        }

        // Must run after bindViews: setOnClickListener there makes the view clickable, and this
        // call is what turns it off when support is missing.
        fingerLoginView.setClickable(supportFinger);
    }

    private void startFingerprintLogin() {
        // When the helper reports fingerprint unavailable, the click does nothing and shows no
        // message.
        if (fingerprintHelper.isFingerprintAvailable()) {
            // Without a stored secret the prompt gives an encrypting cipher, which keeps one.
            fingerprintHelper.authenticate(prefsStore.getString("pwdEncode") != null, new FingerprintHelper.AuthCallback() {
                @Override
                public void onAuthStarted() {
                }

                @Override
                public void onAuthFailed() {
                }

                @Override
                public void onAuthCancelled() {
                }

                @Override
                public void onAuthError(int errorCode, String errMsg) {
                }

                @Override
                public void onFingerprintSucceeded(FingerprintManager.AuthenticationResult result) {
                    // The cipher comes from the authenticated result. Decrypting the URL-safe
                    // Base64 value stored under "pwdEncode" with it gives the saved secret, the
                    // account's refresh token, which logs in. Any exception is only printed.
                    try {
                        Cipher cipher = result.getCryptoObject().getCipher();
                        // keepSecret both stores the token and returns it, so the first login
                        // needs no decryption.
                        if (prefsStore.getString("pwdEncode") == null) {
                            login(keepSecret(cipher));
                            return;
                        }

                        //1.获取加密的登录密码（指纹登录是事先保存的登录密码）
                        String pwdEncode = prefsStore.getString("pwdEncode");
                        StringBuilder builder = new StringBuilder();
                        builder.append("获取保存的加密密码: ").append(pwdEncode);

                        //2.用Cipher解密这个加密密码
                        byte[] bytes = cipher.doFinal(Base64.decode(pwdEncode, Base64.URL_SAFE));
                        StringBuilder builder2 = new StringBuilder();
                        builder2.append("解密得出的加密的登录密码: ").append(new String(bytes));

                        //获取向量
                        byte[] iv = cipher.getIV();
                        StringBuilder builder1 = new StringBuilder();
                        builder1.append("IV: ").append(Base64.encodeToString(iv, Base64.URL_SAFE));
                        // The login runs only if decryption did not throw.
                        login(new String(bytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Same flow as the fingerprint callback, for a BiometricPrompt result, which is
                // the kind FingerprintAuthenticator delivers on success.
                @Override
                public void onBiometricSucceeded(BiometricPrompt.AuthenticationResult result) {
                    try {
                        Cipher cipher = result.getCryptoObject().getCipher();
                        if (prefsStore.getString("pwdEncode") == null) {
                            login(keepSecret(cipher));
                            return;
                        }
                        String pwdEncode = prefsStore.getString("pwdEncode");
                        StringBuilder builder = new StringBuilder();
                        builder.append("获取保存的加密密码: ").append(pwdEncode);

                        byte[] bytes = cipher.doFinal(Base64.decode(pwdEncode, Base64.URL_SAFE));
                        StringBuilder builder2 = new StringBuilder();
                        builder2.append("解密得出的原始密码: ").append(new String(bytes));


                        byte[] iv = cipher.getIV();
                        StringBuilder builder1 = new StringBuilder();
                        builder1.append("IV: ").append(Base64.encodeToString(iv, Base64.URL_SAFE));

                        login(new String(bytes));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * First use: encrypts the account's refresh token with the authenticated cipher and keeps it
     * with the cipher's IV, so later uses decrypt it. Returns the token.
     */
    private String keepSecret(Cipher cipher) throws Exception {
        // A null refresh token makes getBytes throw before anything is stored, and the caller's
        // catch only prints it.
        String refreshToken = TokenInfo.load(this).getRefreshToken();
        prefsStore.putString("pwdEncode", Base64.encodeToString(cipher.doFinal(refreshToken.getBytes()), Base64.URL_SAFE));
        // The IV is saved because the decrypting cipher must be built from it;
        // FingerprintAuthenticator reads this "iv" entry when asked to check a stored secret.
        prefsStore.putString("iv", Base64.encodeToString(cipher.getIV(), Base64.URL_SAFE));
        return refreshToken;
    }

    /** Logs the account in with its refresh token; the screen closes once it has. */
    private void login(String refreshToken) {
        UnicomAccount.getInstance().switchToken(refreshToken, new UnicomAccount.RefreshTokenCallback() {
            @Override
            public void onResult(int code, String msg) {
                // Only code 200 counts as success and closes the screen; any other code shows the
                // code and message and keeps the screen open for another try.
                if (code == 200) {
                    Toast.makeText(FingerprintActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(FingerprintActivity.this, "code: " + code + ", msg: " + msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindViews(){
        headImage = (ImageView_Util) findViewById(R.id.head_image);
        phoneView = (TextView) findViewById(R.id.phone_number);
        fingerLoginView = (ImageView) findViewById(R.id.tv_finger_login);
        otherLoginView = (TextView) findViewById(R.id.other_login);
        cleanView = (TextView) findViewById(R.id.clean_activity);
        fingerLoginView.setOnClickListener(this);
    }

    private void setupListeners(){
        // The number is masked as its first three characters, four asterisks and everything from
        // index 7, so abcdefghijk shows as abc****hijk; a non-empty value shorter than seven
        // characters makes substring throw.
        String phone = (String) phoneView.getText();
        if (!phone.isEmpty()){
            String s1 = phone.substring(0, 3);
            String s2 = phone.substring(7, phone.length());
            phone = s1 + "****" + s2;
            phoneView.setText(phone);
        }
        cleanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The other-login link always toasts the result code and message, and closes this screen
        // only when the code is 200.
        otherLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnicomAccount.getInstance().launchUnicomLoginPage(FingerprintActivity.this, new UnicomAccount.UnicomLoginCallback() {
                    @Override
                    public void onResult(int errorCode, String msg) {
                        Toast.makeText(FingerprintActivity.this, "code: " + errorCode + ", msg: " + msg, Toast.LENGTH_SHORT).show();

                        if (errorCode == 200){
                            finish();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the fingerprint icon is registered with this listener, in bindViews; the other two
        // views have their own anonymous listeners.
        if (view.getId() == R.id.tv_finger_login) {
            if (fingerprintEnabled) {
                startFingerprintLogin();
            } else {
                Toast.makeText(this, "请先开通指纹登录", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stored first, in the public static appContext, because FingerprintAuthenticator's
        // constructor fetches its PrefsStore from it; one built before this line ever runs would
        // get a null context.
        appContext = getApplication(); //Application's context

        setContentView(R.layout.ringerprint_activity); //对应的布局文件

        prefsStore = PrefsStore.getInstance(appContext);

        bindViews();

        // The user info comes from the account singleton and fills the avatar and the phone text
        // that setupListeners later masks.
        UserInfo userInfo = UnicomAccount.getInstance().getUserInfo();
        String headIcUrl = userInfo.getHeadIco();//头像地址
        headImage.setImageURL(headIcUrl);

        String mPhone = userInfo.getMobile();//手机号码
        phoneView.setText(mPhone);

        checkFingerprintSupport(); //是否支持指纹登录

        // Runs last because it masks the number that was just set on phoneView.
        setupListeners();
    }
}
