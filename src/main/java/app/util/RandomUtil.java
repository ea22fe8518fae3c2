/*
 * Builds strings of the given length from 62 letters and digits. Each character is drawn
 * independently from one SecureRandom shared by all calls.
 */
package app.util;

import java.security.SecureRandom;

/**
 * Random alphanumeric strings, used as one-off 8-character cipher keys.
 */
public class RandomUtil {

    private static final String CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        // Length 0 gives an empty string.
        for (int i = 0; i < length; i++) {
            sb.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return sb.toString();
    }
}
