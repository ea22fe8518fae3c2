/*
 * Stand-in for the Weibo SDK's authorization error (WeiboException).
 */
package weiboauth;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
