/*
 * Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served on Maven
 * Central): the listener of a QQ authorization.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
