/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode. Both directions build their cipher in
 * createCipher from the same key string, so a text only decrypts with the key that encrypted it.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding text cipher with an 8-character key; the key's bytes are also the IV.
 * Cipher text is Base64 without line breaks. Both methods return null on failure.
 */
public class CryptoUtil {

    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    public static String encrypt(String plain, String key8) {
        try {
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key8);
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the result on one line, and decrypt reads it back with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String cipherText, String key8) {
        try {
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key8);
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher createCipher(int mode, String key8) throws Exception {
        // Only a key of exactly 8 UTF-8 bytes works. Fewer bytes fail in DESKeySpec, and more
        // bytes fail the 8-byte IV length check in init. Either way the public methods return
        // null.
        byte[] keyBytes = key8.getBytes(StandardCharsets.UTF_8);
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, secretKey, new IvParameterSpec(keyBytes));
        return cipher;
    }
}
