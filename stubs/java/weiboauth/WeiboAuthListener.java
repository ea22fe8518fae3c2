/*
 * Stand-in for the Weibo SDK's authorization listener (WbAuthListener).
 */
package weiboauth;

public interface WeiboAuthListener {
    void onSuccess(WeiboToken token);

    void cancel();

    void onFailure(WeiboException e);
}
