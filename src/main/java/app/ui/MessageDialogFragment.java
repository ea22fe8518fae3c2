package app.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import com.zennelia.chinaunicom.wxh.R;

public class MessageDialogFragment extends DialogFragment {

    public static MessageDialogFragment newInstance(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        MessageDialogFragment frag = new MessageDialogFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_message, null);

        TextView message = (TextView)dialogView.findViewById(R.id.msg);

        // A missing arguments bundle, or a null or empty message, hides the text and leaves only
        // the rest of the layout.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("message"))) {
            message.setVisibility(View.VISIBLE);
            message.setText(getArguments().getString("message"));
        } else
            message.setVisibility(View.GONE);

        Dialog dialog = new Dialog(getActivity());
        // Android requires this window feature to be requested before setContentView below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be cancelled by back press or an outside touch, and it has no buttons
        // of its own. The fragment's own flag is set, since the fragment applies it to the dialog.
        setCancelable(false);
        dialog.setContentView(dialogView);

        return dialog;
    }
}
