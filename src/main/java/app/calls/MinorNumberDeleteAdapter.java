/*
 * Lets SimpleAdapter bind each row's mapped fields, then gives the row's cancel button a click
 * handler that passes that row's "minorNumber" value to the OnDeleteListener. Removing the row is
 * left to the listener, because the adapter only reports the request.
 */
package app.calls;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the sub numbers that can be cancelled: number and sequence, and a cancel button that
 * hands the row's number to the listener.
 */
public class MinorNumberDeleteAdapter extends SimpleAdapter {

    public interface OnDeleteListener {
        void onDelete(String minor);
    }

    private final List<? extends Map<String, ?>> data;
    private OnDeleteListener listener;

    public MinorNumberDeleteAdapter(Activity activity, List<? extends Map<String, ?>> data, int resource,
                                    String[] from, int[] to) {
        super(activity, data, resource, from, to);
        this.data = data;
    }

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView does the inflating or recycling and the from/to binding, so only the
        // button needs handling here.
        View view = super.getView(position, convertView, parent);
        // Read on each bind and captured, so a recycled row reports the number it currently shows.
        final String minor = (String) data.get(position).get("minorNumber");
        view.findViewById(R.id.minor_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(minor);
            }
        });
        return view;
    }
}
