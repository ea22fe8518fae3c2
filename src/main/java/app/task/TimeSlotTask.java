/*
 * Runs one power schedule query for a sub number, using the main number read at construction and
 * the current access token. onPreExecute shows the dialog. doInBackground returns either the
 * server response or an error object: -10001 offline, -10002 timeout, -10003 I/O or -10009 JSON.
 * onPostExecute dismisses the dialog and calls onResult exactly once on every path.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.api.MinorCyclePowerRequest;

import app.ui.MessageDialogFragment;

import app.util.NetworkUtil;
import app.util.ResponseFactory;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the power schedule slots of one sub number while a loading dialog is shown, and reports
 * the outcome through the callback.
 */
public class TimeSlotTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String minorNumber;
    private String phoneNo;
    private TimeSlotCallback callback;
    MessageDialogFragment loadingDialog;

    public TimeSlotTask(FragmentActivity activity, String minorNumber){
        this.activity = activity;
        phoneNo = ((WxhApplication)activity.getApplication()).getMainNumber();
        this.minorNumber = minorNumber;

    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        JSONObject response = null;

        if(!NetworkUtil.isConnected(activity)){
            response = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        }
        else {

            MinorCyclePowerRequest request = new MinorCyclePowerRequest(UnicomAccount.getInstance().getAccessToken());


            try {
                response = request.getMinorCyclePowerOnOff(phoneNo, minorNumber);
            } catch (SocketTimeoutException e) {
                response = ResponseFactory.error(-10002, "task TimeoutException");
            } catch (IOException e) {
                response = ResponseFactory.error(-10003,"task IOException");
            } catch (JSONException e) {
                response = ResponseFactory.error(-10009,"task JSONException");
            }
        }
        return response;

    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        Log.d("task", jsonObject.toString());
        loadingDialog.dismiss();

        // Stays -10009 when the code can't be read, so onResult then receives null and -10009.
        int code = -10009;
        try {
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            callback.onResult(null, code);
            return;
        }
        if(code == 0){
            ArrayList<String> powerStringList = new ArrayList<>();
            try {
                JSONArray array = jsonObject.getJSONArray("data");
                for(int i=0;i<array.length();i++) {
                    JSONObject item = array.getJSONObject(i);
                    String timeID = item.getString("timeID");
                    String timeIDStatus = item.getString("timeIDStatus");
                    // Each slot becomes "timeID,timeIDStatus"; for example, timeID 3 with status 1
                    // gives "3,1".
                    powerStringList.add(timeID + "," + timeIDStatus);
                }
                callback.onResult(powerStringList, code);
            }
            catch(JSONException e){
                // A malformed item keeps the slots parsed before it and still reports code 0; a
                // missing data array gives an empty list.
                callback.onResult(powerStringList, code);
            }

        }
        else{
            // Non-zero codes report a null list, unlike the possibly partial list above.
            callback.onResult(null, code);
        }
    }

    @Override
    protected void onPreExecute() {
        if(loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);

        super.onPreExecute();
    }

    public void setCallback(TimeSlotCallback callback) {
        this.callback = callback;
    }

    public interface TimeSlotCallback {
        void onResult(ArrayList<String> timeSlots, int code);
    }
}
