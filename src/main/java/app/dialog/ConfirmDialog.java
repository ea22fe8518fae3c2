package app.dialog;

import android.os.Bundle;

import app.ui.ConfirmDialogFragment;

/**
 * Asks whether to cancel the chosen sub number; RESULT_OK goes on to the cancel reasons.
 */
public class ConfirmDialog extends ConfirmDialogFragment {

    public static ConfirmDialog newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "取消小号");
        bundle.putString("message", "确定要取消该小号吗？");
        bundle.putString("btn_process", "确定");
        bundle.putString("btn_cancel", "关闭");

        ConfirmDialog frag = new ConfirmDialog();
        frag.setArguments(bundle);
        return frag;
    }
}
