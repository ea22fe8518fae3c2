/*
 * Shows a list dialog of strings that cannot be cancelled, and reports the index of the tapped row
 * to the fragment that launched it. A factory method puts the strings and an optional title into
 * the arguments bundle. onCreateDialog reads them back and builds a ListView inside an
 * AlertDialog. Each tap calls the target fragment's onActivityResult with the target request code.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zennelia.chinaunicom.wxh.R;

public class ItemPickerDialog extends DialogFragment {

    /**
     * Filled from the arguments in onCreateDialog; it stays null until then.
     */
    String[] items;

    /** 创建Fragment */
    public static ItemPickerDialog newInstanceWithTitle(String title, String[] items) {
        ItemPickerDialog frag = new ItemPickerDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("items", items);
        // Kept as fragment arguments rather than fields, so they are available again when the
        // system recreates the fragment.
        frag.setArguments(args);
        return frag;
    }

    /** 创建Fragment */
    public static ItemPickerDialog newInstance(String[] items) {
        // No "title" key is stored, so onCreateDialog reads null and removes the title bar.
        ItemPickerDialog frag = new ItemPickerDialog();
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Content comes entirely from onCreateDialog; this only passes through to the superclass.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        items = getArguments().getStringArray("items");

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_item_picker, null);

        ListView listView = (ListView)dialogView.findViewById(R.id.listView);

        // An ArrayAdapter given only a layout id needs that layout's root to be a TextView, which
        // receives each string.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.item_img_text,
                items);

        listView.setAdapter(adapter);


        // Only the row position is sent, in the "selectItem" extra, so the receiver indexes its
        // own copy of the items. A target fragment must be set before showing. The dialog stays
        // open until the receiver dismisses it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("selectItem", position);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        Dialog dialog = builder.create();

        if(title == null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        // Back presses and outside taps do nothing, so tapping a row is the only way to produce a
        // result.
        setCancelable(false);

        return dialog;
    }
}
