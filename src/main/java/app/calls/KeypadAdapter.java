package app.calls;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The dialer's twelve keypad cells: each map's "ItemImage" drawable goes into the cell's image.
 */
public class KeypadAdapter extends SimpleAdapter {

    public KeypadAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                         String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
