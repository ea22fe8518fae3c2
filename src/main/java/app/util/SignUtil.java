package app.util;

import java.util.Date;

/**
 * Request signature for the "validmsg" header: the digest of the request time (the same
 * yyyyMMddHHmmssSSS text sent in header "ts"), the mobile number and the access token.
 */
public class SignUtil {

    public static String sign(Date now, String mobile, String accessToken) {
        return DigestUtil.digest(DateFormatter.format(now, "yyyyMMddHHmmssSSS") + mobile + accessToken);
    }
}
