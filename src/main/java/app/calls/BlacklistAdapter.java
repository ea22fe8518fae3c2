/*
 * Shows a list of number strings, one row per entry, and reports a tap on a row's remove button to
 * the RemoveListener with that row's number. The adapter does not remove anything itself, so the
 * caller has to change the list and hand it back through setData, which redraws.
 */
package app.calls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;

/**
 * The blocked numbers of one sub number, each with a remove button.
 */
public class BlacklistAdapter extends BaseAdapter {

    public interface RemoveListener {
        void onRemoveNumber(String msisdn);
    }

    private final Context context;
    private List<String> numbers;
    private RemoveListener removeListener;

    public BlacklistAdapter(Context context, List<String> numbers) {
        this.context = context;
        this.numbers = numbers;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /**
     * Keeps the reference rather than copying it, so later edits to the passed list appear at the
     * next redraw.
     */
    public void setData(List<String> numbers) {
        this.numbers = numbers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when a number above it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_blacklist, parent, false);
        }
        // Captured on each bind, so a recycled row's button reports the number it shows now, not
        // the one it was first inflated for.
        final String number = numbers.get(position);
        ((TextView) view.findViewById(R.id.blacklist_number)).setText(number);
        view.findViewById(R.id.blacklist_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeListener.onRemoveNumber(number);
            }
        });
        return view;
    }
}
