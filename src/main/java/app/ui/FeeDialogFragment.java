/*
 * Shows a fee confirmation for one product package and reports the user's choice back to a target
 * fragment. newInstance copies a message and the package's fee, name and detail into the argument
 * bundle under fixed keys, and onCreateDialog reads the same keys back into the matching text
 * views of the inflated layout. A target fragment must be set on this fragment before either
 * button is pressed, since both click handlers call onActivityResult on getTargetFragment().
 */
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

import app.model.ProductPackage;
import com.zennelia.chinaunicom.wxh.R;

public class FeeDialogFragment extends DialogFragment {

    /**
     * info must not be null, since its three getters are called before the fragment is created;
     * only the three strings are stored, not the package itself.
     */
    public static FeeDialogFragment newInstance(String message, ProductPackage info) {
        Bundle bundle = new Bundle();
        bundle.putString("minor", message);
        bundle.putString("fee", info.getFee());
        bundle.putString("name", info.getName());
        bundle.putString("detail", info.getDetail());
        FeeDialogFragment frag = new FeeDialogFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The view is inflated without a parent because it is handed to the builder's setView
        // below, which places it in the dialog.
        View dialogView = inflater.inflate(R.layout.dialog_fee, null);

        // Each key read here must match the one written in newInstance; a missing key gives null,
        // which leaves that text view empty.
        TextView minorText = (TextView)dialogView.findViewById(R.id.minor);
        minorText.setText(getArguments().getString("minor"));

        TextView feeText = (TextView)dialogView.findViewById(R.id.fee);
        feeText.setText(getArguments().getString("fee"));

        TextView nameText = (TextView)dialogView.findViewById(R.id.name);
        nameText.setText(getArguments().getString("name"));

        TextView detailText = (TextView)dialogView.findViewById(R.id.detail);
        detailText.setText(getArguments().getString("detail"));

        Button confirmBtn = (Button)dialogView.findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button)dialogView.findViewById(R.id.btn_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Confirm reports RESULT_OK and cancel reports RESULT_CANCELED, both through getTargetFragment().onActivityResult with
        // getTargetRequestCode().
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
            }

        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
            }

        });

        builder.setView(dialogView);
        Dialog dialog = builder.create();
        // Not cancelable, so the only way to respond is through one of the two buttons. The
        // fragment's own flag is set, since the fragment applies it to the dialog.
        setCancelable(false);

        return dialog;
    }

}
