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
import com.zennelia.chinaunicom.wxh.R;

/**
 * Confirmation dialog built from string arguments. Its buttons report RESULT_OK or RESULT_CANCELED
 * through getTargetFragment().onActivityResult with getTargetRequestCode().
 */
public class ConfirmDialogFragment extends DialogFragment {

    public static ConfirmDialogFragment newInstance(String title, String msg, String processBtn, String cancelBtn) {

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", msg);
        // A null processBtn leaves the key absent, and onCreateDialog then hides the process button.
        if (processBtn != null)
            bundle.putString("btn_process", processBtn);
        bundle.putString("btn_cancel", cancelBtn);

        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        frag.setArguments(bundle);
        return frag;
    }

    public static ConfirmDialogFragment newInstanceWithFocus(String title, String focus, String msg, String processBtn, String cancelBtn) {

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // focus is stored even when null. onCreateDialog reads it back as null and hides the focus line.
        bundle.putString("focus", focus);
        bundle.putString("message", msg);
        if (processBtn != null)
            bundle.putString("btn_process", processBtn);
        bundle.putString("btn_cancel", cancelBtn);

        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);

        TextView titleText = (TextView) dialogView.findViewById(cn.wo.account.R.id.title);
        titleText.setText(getArguments().getString("title"));

        TextView focusText = (TextView) dialogView.findViewById(R.id.focus);
        // An empty but non-null focus string still makes the line visible with no text.
        if (getArguments().getString("focus") != null) {
            focusText.setText(getArguments().getString("focus"));
            focusText.setVisibility(View.VISIBLE);
        } else
            focusText.setVisibility(View.GONE);

        TextView message = (TextView) dialogView.findViewById(R.id.msg);
        message.setText(getArguments().getString("message"));

        Button processBtn = (Button) dialogView.findViewById(R.id.btn_process);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_confirm_cancel);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Process button is shown only when a label was given. The cancel button is always shown.
        if (getArguments().getString("btn_process") != null) {
            processBtn.setText(getArguments().getString("btn_process"));
            processBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                }
            });
        } else {
            processBtn.setVisibility(android.view.View.GONE);
        }

        cancelBtn.setText(getArguments().getString("btn_cancel"));

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }
        });

        builder.setView(dialogView);
        Dialog dialog = builder.create();
        // Back press and touches outside do not cancel the dialog, so the two buttons are the only
        // way to respond. The fragment's own flag is set, since the fragment applies it to the dialog.
        setCancelable(false);

        return dialog;
    }

}
