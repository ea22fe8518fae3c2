package crypto;

import java.nio.charset.StandardCharsets;

import util.HashUtils;

/**
 * MD5 signature (lower-case hex) of a text. init sets a salt put in front of every text signed
 * after it, so signatures made under one salt only match each other.
 */
public class SignUtils {
    private static String salt = "";

    public static void init(String salt) {
        SignUtils.salt = salt == null ? "" : salt;
    }

    public static String sign(String data) {
        return HashUtils.hash((salt + data).getBytes(StandardCharsets.UTF_8));
    }
}
