package app.dialog;

import android.os.Bundle;

import app.ui.ConfirmDialogFragment;

/**
 * Tells that there is no sub number to cancel; its only button closes it.
 */
public class EmptyHintDialog extends ConfirmDialogFragment {

    public static EmptyHintDialog newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "暂无小号");
        bundle.putString("message", "您当前没有可以取消的小号");
        bundle.putString("btn_cancel", "关闭");

        EmptyHintDialog frag = new EmptyHintDialog();
        frag.setArguments(bundle);
        return frag;
    }
}
