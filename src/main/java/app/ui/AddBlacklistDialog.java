package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

/**
 * Asks for a number to block. Its buttons report RESULT_OK with the number under "msg", or
 * RESULT_CANCELED, to the target fragment, which closes the dialog.
 */
public class AddBlacklistDialog extends DialogFragment {

    public static AddBlacklistDialog newInstance() {
        return new AddBlacklistDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText numberInput = new EditText(getActivity());
        numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
        numberInput.setHint("请输入要加入黑名单的号码");

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("添加黑名单")
                .setView(numberInput)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .create();
        // The buttons are wired once shown, so they report to the target instead of closing the
        // dialog themselves; an empty number keeps it open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = numberInput.getText().toString().trim();
                        if (number.isEmpty()) {
                            Toast.makeText(getActivity(), "请输入号码", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("msg", number);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                });
            }
        });
        // Back and outside touches do not close it, so the two buttons are the only answers.
        setCancelable(false);
        return dialog;
    }
}
