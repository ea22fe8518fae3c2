/*
 * Chooser dialog with a title and up to three rows, each with a label, an icon and an action,
 * taken from a list of ItemHolder passed in the arguments Bundle. onCreateView hides all three row
 * layouts, then shows and wires one per list entry in order; entries past the third are not shown.
 * Tapping a row runs its listener and then closes the dialog.
 */
package cn.wo.account;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

public class ResetMethodChooseDialog extends DialogFragment {
    public static final String TAG = "ResetMethodChooseDialog";
    public static final String ITEM_LIST_KEY = "item_list";
    public static final String DIALOG_TITLE_KEY = "dialog_title";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.unicom_account_dialog_choose_reset_method, container, false);
        Bundle arguments = getArguments();
        // Cleared first so a second onCreateView on the same instance does not add the rows again.
        items.clear();
        try {
            // A missing list, or one of another type, throws here; the exception is printed and
            // items stays empty, so all rows remain hidden.
            items.addAll((ArrayList<ItemHolder>) arguments.getSerializable(ITEM_LIST_KEY));
        } catch (Exception e){e.printStackTrace();}
        String dialog_title = arguments.getString(DIALOG_TITLE_KEY);
        ((TextView)view.findViewById(R.id.tv_title)).setText(dialog_title);
        int item_num = items.size();
        LinearLayout item_0_layout = (LinearLayout) view.findViewById(R.id.ll_item_0);
        LinearLayout item_1_layout = (LinearLayout) view.findViewById(R.id.ll_item_1);
        LinearLayout item_2_layout = (LinearLayout) view.findViewById(R.id.ll_item_2);
        // All rows start hidden, and each is shown below only when the list reaches its position;
        // with two entries, rows 0 and 1 show and row 2 stays gone.
        item_0_layout.setVisibility(View.GONE);
        item_1_layout.setVisibility(View.GONE);
        item_2_layout.setVisibility(View.GONE);

        if (item_num > 0) {
            ItemHolder item = items.get(0);
            item_0_layout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_title_0)).setText(item.title);
            ((ImageView) view.findViewById(R.id.iv_icon_0)).setImageResource(item.iconRes);
            item_0_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the entry's action first, then closes the dialog; rows 1 and 2 follow
                    // the same order.
                    item.listener.onSelected();
                    dismiss();
                }
            });
        }
        if (item_num > 1) {
            ItemHolder item = items.get(1);
            item_1_layout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_title_1)).setText(item.title);
            ((ImageView) view.findViewById(R.id.iv_icon_1)).setImageResource(item.iconRes);
            item_1_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.listener.onSelected();
                    dismiss();
                }
            });
        }
        if (item_num > 2) {
            ItemHolder item = items.get(2);
            item_2_layout.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tv_title_2)).setText(item.title);
            ((ImageView) view.findViewById(R.id.iv_icon_2)).setImageResource(item.iconRes);
            item_2_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.listener.onSelected();
                    dismiss();
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The rows' listeners are not saved, so a dialog the system restores closes; the screen
        // opens it anew.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    interface ItemListener {
        void onSelected();
    }

    /**
     * Serializable so the list can travel in the arguments Bundle under ITEM_LIST_KEY. The listener
     * (an inner class of the screen) is not written when the Bundle is saved.
     */
    static class ItemHolder implements Serializable{
        /**
         * title and iconRes are written when the Bundle is saved; iconRes is a drawable resource
         * id passed to setImageResource.
         */
        String title;
        int iconRes;
        transient ItemListener listener;

        public ItemHolder(String title, int iconRes, ItemListener listener) {
            this.title = title;
            this.iconRes = iconRes;
            this.listener = listener;
        }

        /**
         * Lists all three fields for logging; the listener shows as null once the holder has been
         * restored from a saved Bundle.
         */
        @Override
        public String toString() {
            return "ItemHolder{" +
                    "title='" + title +
                    ", iconRes=" + iconRes +
                    ", listener=" + listener +
                    '}';
        }
    }

    /**
     * Rebuilt from the arguments on each onCreateView; each click handler holds its own reference
     * to its entry.
     */
    ArrayList<ItemHolder> items = new ArrayList<>();

}
