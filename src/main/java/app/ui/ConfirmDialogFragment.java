package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Confirmation dialog built from string arguments. Its buttons report RESULT_OK or RESULT_CANCELED
 * through i0().z0 with j0().
 */
public class ConfirmDialogFragment extends DialogFragment {

    public static ConfirmDialogFragment newInstance(String title, String msg, String processBtn, String cancelBtn) {

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", msg);
        // A null processBtn leaves the key absent, and W1 then hides the process button.
        if (processBtn != null)
            bundle.putString("btn_process", processBtn);
        bundle.putString("btn_cancel", cancelBtn);

        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        frag.G1(bundle);
        return frag;
    }

    public static ConfirmDialogFragment newInstanceWithFocus(String title, String focus, String msg, String processBtn, String cancelBtn) {

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // focus is stored even when null. W1 reads it back as null and hides the focus line.
        bundle.putString("focus", focus);
        bundle.putString("message", msg);
        if (processBtn != null)
            bundle.putString("btn_process", processBtn);
        bundle.putString("btn_cancel", cancelBtn);

        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        frag.G1(bundle);
        return frag;
    }

    @Override
    public Dialog W1(Bundle savedInstanceState) {

        LayoutInflater inflater = I().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);

        TextView titleText = (TextView) dialogView.findViewById(cn.wo.account.R.id.title);
        titleText.setText(N().getString("title"));

        TextView focusText = (TextView) dialogView.findViewById(R.id.focus);
        // An empty but non-null focus string still makes the line visible with no text.
        if (N().getString("focus") != null) {
            focusText.setText(N().getString("focus"));
            focusText.setVisibility(View.VISIBLE);
        } else
            focusText.setVisibility(View.GONE);

        TextView message = (TextView) dialogView.findViewById(R.id.msg);
        message.setText(N().getString("message"));

        Button processBtn = (Button) dialogView.findViewById(R.id.btn_process);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_confirm_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(I());

        // Process button is shown only when a label was given. The cancel button is always shown.
        if (N().getString("btn_process") != null) {
            processBtn.setText(N().getString("btn_process"));
            processBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    i0().z0(j0(), Activity.RESULT_OK, null);
                }
            });
        } else {
            processBtn.setVisibility(android.view.View.GONE);
        }

        cancelBtn.setText(N().getString("btn_cancel"));

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                i0().z0(j0(), Activity.RESULT_CANCELED, null);
            }
        });

        builder.setView(dialogView);
        Dialog dialog = builder.create();
        // Back press and touches outside do not cancel the dialog, so the two buttons are the only
        // way to respond.
        dialog.setCancelable(false);

        return dialog;
    }

}
