/*
 * Edits the start and end times of a CycleItem passed in as the "timeSet" string, along with its
 * index "i". One 24-hour TimePicker edits whichever time is selected; tapping a label switches it,
 * and it starts on the end time. Times are kept as four-digit "HHmm" strings. Confirm rejects
 * equal times; otherwise it sends the index and the serialized item to the target fragment through
 * onActivityResult and pops the back stack. Arguments and a target fragment must be set before
 * use.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.listener.BackListener;
import app.model.CycleItem;
import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.R;

public class TimeSettingFragment extends Fragment implements BackListener {

    private static final String TAG = TimeSettingFragment.class.getSimpleName();

    ImageView backButton;
    TextView confirmButton;
    TextView startTimeText;
    TextView endTimeText;
    TextView repeatText;
    TextView startLabel;
    TextView endLabel;
    TimePicker timePicker;
    int position;

    CycleItem timeSetting;
    int pickerMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WoAnalytics.getInstance().startPage(this.getContext(), TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Changes the status bar colour of the whole activity; nothing here restores it.
        getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.tab_sub_color));
        View view = inflater.inflate(R.layout.fragment_time_setting,container,false);

        if(getArguments()!=null) {
            // The index is not used here; it is sent back unchanged so the caller knows which item
            // was edited.
            position = getArguments().getInt("i");
            String timeSet = getArguments().getString("timeSet");

            // timeSetting is only assigned when getArguments() is non-null, while setupListeners reads it
            // unconditionally.
            timeSetting = new CycleItem(timeSet);
        }
        // bindViews must come before setupListeners, which reads the bound views and timeSetting.
        bindViews(view);
        setupListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        WoAnalytics.getInstance().endPage(this.getContext(), TAG);
        super.onDestroy();
    }

    /**
     * Pads to two digits: 7 becomes "07" and 15 stays "15".
     */
    private String formatTwoDigits(int num) {
        if(num < 10) {
            return "0"+String.valueOf(num);
        }
        else {
            return String.valueOf(num);
        }
    }
    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        startLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPickerMode(0);
            }
        });
        endLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPickerMode(1);
            }
        });
        startTimeText.setText(timeSetting.getStartText());
        endTimeText.setText(timeSetting.getEndText());
        repeatText.setText(timeSetting.getRepeatText());
        // Loads the end time into the picker before the time listener is attached.
        setPickerMode(1);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String realHour = formatTwoDigits(hourOfDay);
                String realMinute = formatTwoDigits(minute);

                if(pickerMode == 0) {
                    // A pick of 9:05 is stored as "0905".
                    timeSetting.setStartTime(formatTwoDigits(hourOfDay) + formatTwoDigits(minute));
                }
                if(pickerMode == 1) {
                    timeSetting.setEndTime(formatTwoDigits(hourOfDay) + formatTwoDigits(minute));
                }
                startTimeText.setText(timeSetting.getStartText());
                endTimeText.setText(timeSetting.getEndText());
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the two "HHmm" strings for equality only; a start later than the end is
                // accepted.
                if(timeSetting.getStartTime().equals(timeSetting.getEndTime())) {
                    Toast.makeText(getContext(), "开机时间和关机时间 不能相同！", Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent();
                    intent.putExtra("i", position);
                    intent.putExtra("timeSet", timeSetting.toString());
                    // Delivers the result through the target fragment and then pops this screen,
                    // so a target must have been set.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,intent);
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    private void bindViews(View view) {
        backButton = view.findViewById(R.id.back_btn);
        confirmButton = view.findViewById(R.id.complete_bt);
        startTimeText = view.findViewById(R.id.start_tv);
        endTimeText = view.findViewById(R.id.end_tv);
        repeatText = view.findViewById(R.id.repeat_tv);
        startLabel = view.findViewById(R.id.starttime_tv);
        endLabel = view.findViewById(R.id.endtime_tv);
        timePicker = view.findViewById(R.id.time_picker);
        // The 24-hour view keeps hourOfDay at 0 to 23, matching the stored "HH" part.
        timePicker.setIs24HourView(Boolean.TRUE);
    }

    private void setPickerMode(int mode) {
        // No field takes the picker's changes while it is filled from the chosen one: setting the
        // hour alone would write that hour with the other field's minute.
        pickerMode = -1;
        // The first two characters give the hour and the rest give the minute, so "2230" sets
        // 22:30. Any mode other than 0 selects the end time. Before API 23 the deprecated setters
        // are used and the label colours are left unchanged.
        if(mode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.parseInt(timeSetting.getStartTime().substring(0, 2)));
                timePicker.setMinute(Integer.parseInt(timeSetting.getStartTime().substring(2)));
                startLabel.setTextColor(getResources().getColor(R.color.label_selected, null));
                endLabel.setTextColor(getResources().getColor(R.color.label_normal, null));
            } else {
                timePicker.setCurrentHour(Integer.parseInt(timeSetting.getStartTime().substring(0, 2)));
                timePicker.setCurrentMinute(Integer.parseInt(timeSetting.getStartTime().substring(2)));
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(Integer.parseInt(timeSetting.getEndTime().substring(0, 2)));
                timePicker.setMinute(Integer.parseInt(timeSetting.getEndTime().substring(2)));
                endLabel.setTextColor(getResources().getColor(R.color.label_selected, null));
                startLabel.setTextColor(getResources().getColor(R.color.label_normal, null));
            }
            else {
                timePicker.setCurrentHour(Integer.parseInt((timeSetting.getEndTime().substring(0, 2))));
                timePicker.setCurrentMinute(Integer.parseInt(timeSetting.getEndTime().substring(2)));

            }
        }
        // Set only after both hour and minute are in place, so the next change goes to the chosen
        // field.
        pickerMode = mode;
    }
    /**
     * Back leaves without sending a result to the target.
     */
    @Override
    public void onBackPressed() {
        getFragmentManager().popBackStack();
    }
}
