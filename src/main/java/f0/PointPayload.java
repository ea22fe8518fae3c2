package f0;

import com.example.punch.clock.bean.CrashInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the crash-log upload (SenderService): toString gives the JSON that is posted.
 */
public class PointPayload {

    private CrashInfo crashInfo;

    public void setCrashInfo(CrashInfo crashInfo) {
        this.crashInfo = crashInfo;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("crashInfo", crashInfo != null ? new JSONObject() : null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
