package app.calls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import com.zennelia.chinaunicom.wxh.R;

import java.util.List;
import java.util.Map;

/**
 * The power schedule rows (CycleItem.toListItem): the days ("repeat"), the time range ("start",
 * "end") and a switch ("enabled"). Tapping the row edits its times; the switch asks to turn the
 * schedule on or off.
 */
public class CycleListAdapter extends SimpleAdapter {

    public interface OnCycleSwitchListener {
        void onTimeSlotClick(int index);

        void onCycleSwitched(int index, boolean on);
    }

    private final List<? extends Map<String, ?>> data;
    private OnCycleSwitchListener listener;

    public CycleListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                            String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    public void setCycleSwitchListener(OnCycleSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, ?> item = data.get(position);
        ((TextView) view.findViewById(R.id.cycle_days)).setText((String) item.get("repeat"));
        ((TextView) view.findViewById(R.id.cycle_time)).setText(item.get("start") + " - " + item.get("end"));

        Switch cycleSwitch = view.findViewById(R.id.cycle_switch);
        cycleSwitch.setOnCheckedChangeListener(null);
        cycleSwitch.setChecked(Boolean.TRUE.equals(item.get("enabled")));
        cycleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The row shows the stored state again until the caller has saved the new one.
                listener.onCycleSwitched(position, checked);
                notifyDataSetChanged();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTimeSlotClick(position);
            }
        });
        return view;
    }
}
