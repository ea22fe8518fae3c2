package app.calls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.Switch;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;
import java.util.Map;

/**
 * Home screen rows of the sub numbers. Besides the number and sequence bound by SimpleAdapter, a
 * row has a power switch (map key "powerTag", "0" = off) and two buttons: the power schedule
 * (onScheduleClick) and the blacklist (onBlacklistClick).
 */
public class MinorNumberAdapter extends SimpleAdapter {

    public interface OnMinorActionListener {
        void onPowerToggle(String minorNumber, String action);

        void onScheduleClick(String minorNumber);

        void onBlacklistClick(String minorNumber);
    }

    private final List<? extends Map<String, ?>> data;
    private OnMinorActionListener listener;

    public MinorNumberAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                              String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    public void setListener(OnMinorActionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, ?> item = data.get(position);
        final String minorNumber = (String) item.get("minorNumber");

        Switch powerSwitch = view.findViewById(R.id.minor_power_switch);
        powerSwitch.setOnCheckedChangeListener(null);
        powerSwitch.setChecked(!"0".equals(item.get("powerTag")));
        powerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The action is the power tag asked for ("1" on, "0" off). The row shows the
                // stored tag again until the caller has saved the new one in the data.
                listener.onPowerToggle(minorNumber, checked ? "1" : "0");
                notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.minor_schedule_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onScheduleClick(minorNumber);
            }
        });
        view.findViewById(R.id.minor_blacklist_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBlacklistClick(minorNumber);
            }
        });
        return view;
    }
}
