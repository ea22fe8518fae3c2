package crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the fields the account server wants hidden (mobile, codes, passwords) with the server's
 * RSA public key, which the app ships. Output is Base64 text without line breaks.
 */
public class RsaEncryptor {

    /** The account server's public key: X.509, Base64. */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyk5WfbWGtmtjiYb351/VuGhpYA7vSDufBhdJfiL2L4HYnBVYwwQcxbQum8N46zNc8eM5kbAKpZ6PxnmxWjb7RSQPALXvP61pctQKdkZbx+R+TokojVViM1jAFNe+/7dnsEbe5LMjGRHCbUnDEBZeEVMZts2U3aI8cO/KAXoGcIwIDAQAB";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encrypt(String data) throws Exception {
        byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encrypted = cipher.doFinal(data.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
