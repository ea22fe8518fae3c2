/*
 * Listener base class whose five hooks do nothing by default, so a subclass overrides only the
 * events it needs.
 */
package app.login.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class LoginUiListener {
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onCheckStateChange(boolean isSelected) {
    }

    public void onClick(Context context, View view) {
    }

    public void onShow(Context context, View view) {
    }

    public void onUserClickLoginBtn(Context context) {
    }
}
