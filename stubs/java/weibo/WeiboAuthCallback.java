/*
 * Stand-in for the older Weibo SDK's authorization listener, which hands the result over as a
 * Bundle.
 */
package weibo;

import android.os.Bundle;

import weiboauth.WeiboException;

public interface WeiboAuthCallback {
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
