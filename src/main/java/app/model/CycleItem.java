package app.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * One power on/off schedule row of a sub number, read from and written as
 * "weekType,days,HHmmHHmm,onOff", e.g. "0,1:2:3:4:5,08002000,1": week type "0" work days or "1"
 * rest days, the days 1 (Monday) to 7 joined by ":", start and end time, and "1" when switched on.
 */
public class CycleItem {
    private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private String weekType;
    private ArrayList<String> times;
    private String startTime;
    private String endTime;
    private boolean enabled;

    public CycleItem(String cycle) {
        String[] fields = cycle.split(",");
        weekType = fields[0];
        times = new ArrayList<String>(Arrays.asList(fields[1].split(":")));
        startTime = fields[2].substring(0, 4);
        endTime = fields[2].substring(4);
        enabled = fields[3].equals("1");
    }

    /**
     * The row for CycleListAdapter: "repeat" (day names), "start" and "end" ("HH:mm"), "enabled"
     * (Boolean) and "weekType".
     */
    public HashMap<String, Object> toListItem() {
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("weekType", weekType);
        item.put("repeat", getRepeatText());
        item.put("start", getStartText());
        item.put("end", getEndText());
        item.put("enabled", enabled);
        return item;
    }

    public String getWeekType() {
        return weekType;
    }

    public void setWeekType(String weekType) {
        this.weekType = weekType;
    }

    /**
     * The "days,HHmmHHmm" part that setMinorCyclePowerOnOff sends as timeID.
     */
    public String getTimeSet() {
        return joinDays() + "," + getCycleCode();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTimes(ArrayList<String> times) {
        this.times = times;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartText() {
        return startTime.substring(0, 2) + ":" + startTime.substring(2);
    }

    public String getEndText() {
        return endTime.substring(0, 2) + ":" + endTime.substring(2);
    }

    /**
     * The day names, e.g. "周六 周日" for "6:7".
     */
    public String getRepeatText() {
        StringBuilder text = new StringBuilder();
        for (String day : times) {
            int index = Integer.parseInt(day) - 1;
            if (index >= 0 && index < DAY_NAMES.length) {
                if (text.length() > 0) {
                    text.append(" ");
                }
                text.append(DAY_NAMES[index]);
            }
        }
        return text.toString();
    }

    /**
     * The time range as "HHmmHHmm".
     */
    public String getCycleCode() {
        return startTime + endTime;
    }

    @Override
    public String toString() {
        return weekType + "," + getTimeSet() + "," + (enabled ? "1" : "0");
    }

    private String joinDays() {
        StringBuilder days = new StringBuilder();
        for (String day : times) {
            if (days.length() > 0) {
                days.append(":");
            }
            days.append(day);
        }
        return days.toString();
    }
}
