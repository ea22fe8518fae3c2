package app.calls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;
import java.util.Map;

/**
 * A contact's numbers ("phoneno") with an SMS icon; tapping the icon hands the row's number to
 * the listener. A tap on the row itself is left to the list's item click.
 */
public class PhoneNumberAdapter extends SimpleAdapter {

    public interface OnPhoneClickListener {
        void onPhoneClick(String number);
    }

    private final List<? extends Map<String, ?>> data;
    private OnPhoneClickListener listener;

    public PhoneNumberAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    public void setListener(OnPhoneClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final String number = (String) data.get(position).get("phoneno");
        view.findViewById(R.id.img_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPhoneClick(number);
            }
        });
        return view;
    }
}
