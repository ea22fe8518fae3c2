package util;

import java.security.MessageDigest;

/**
 * MD5 of bytes as lower-case hex, used to compare signing certificates.
 */
public class HashUtils {

    public static String hash(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
