/*
 * Round-trips a JSON string containing Chinese through CryptoUtil with a random eight-character
 * key, checks that the ciphertext differs from the input and decrypts back exactly, and checks
 * that decrypting a non-cipher string returns null.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {

    @Test
    public void roundTripWithGeneratedKey() {
        String key = RandomUtil.randomString(8);
        String plain = "{\"phoneNo\":\"18612345678\",\"name\":\"张三\"}";
        String cipher = CryptoUtil.encrypt(plain, key);
        assertNotEquals(plain, cipher);
        assertEquals(plain, CryptoUtil.decrypt(cipher, key));
        // ApiRequest turns a null decrypt into its decrypt-error reply
        assertNull(CryptoUtil.decrypt("not a cipher", key));
    }
}
