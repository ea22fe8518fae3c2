/*
 * Single-method callback that hands a result code string back.
 */
package app.login.ui;

public interface LoginResultCallback {
    void onResult(String resultCode);
}
