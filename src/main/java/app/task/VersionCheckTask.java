/*
 * Checks for a newer app version and pushes server-side settings into the application object.
 * doInBackground returns the version response, or an error object with -10001 offline, -10002
 * timeout, -10003 I/O or -10009 JSON. onPostExecute reads the data block and stores the notify URL
 * and code plus any optional query, order-time and action settings in the application. It then
 * calls onVersionResult with the version fields, or with nulls on failure. setCallback must be
 * called before execute, since every result path ends in the callback.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.api.VersionRequest;

import app.util.NetworkUtil;
import app.util.ResponseFactory;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckTask extends AsyncTask<Void, Void, JSONObject> {
    public static final String TAG = VersionCheckTask.class.getSimpleName();
    private FragmentActivity activity;
    private VersionCallback callback;

    public VersionCheckTask(FragmentActivity activity){
        this.activity = activity;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response = null;

        if(!NetworkUtil.isConnected(activity)){
            response = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        }
        else {

            VersionRequest request = new VersionRequest();


            try {
                response = request.getVersion();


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
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        Log.d(TAG, jsonObject.toString());

        try {
            int retCode = jsonObject.getInt("code");

            if(retCode == 0 ){
                WxhApplication app = (WxhApplication)(activity.getApplicationContext());
                JSONObject data = jsonObject.getJSONObject("data");
                // If any of these five fields is missing, the method stops before writing any
                // application setting and reports -10009.
                String versionCode = data.getString("versioncode");
                String versionName = data.getString("versionname");
                String apkUrl = data.getString("apkurl");
                String force = data.getString("force");
                String forceVersionName = data.getString("forceversionname");
                // If notifyurlcode is missing, this URL is already stored when the -10009 path
                // runs.
                app.setNotifyUrl(data.getString("notifyurl"));
                app.setNotifyCode(data.getString("notifyurlcode"));
                // Each optional setting changes only when the server sends its key, so absent keys
                // keep the application's current values.
                if(data.has("qryIntervalTime")) {
                    // getInt also accepts a numeric string such as "30"; a non-numeric value
                    // throws and reports -10009 after the earlier settings were already applied.
                    app.setQueryInterval(data.getInt("qryIntervalTime"));
                }
                if(data.has("qryNumInDay")){
                    app.setQueriesPerDay(data.getInt("qryNumInDay"));
                }
                if(data.has("orderStartTime")){
                    app.onOrderStartTimeChanged(data.getString("orderStartTime"));
                }
                if(data.has("orderEndTime")){
                    app.onOrderEndTimeChanged(data.getString("orderEndTime"));
                }


                if(data.has("actionUrl")){
                    app.setActionUrl(data.getString("actionUrl"));
                }
                if(data.has("actionImage")){
                    app.setActionImage(data.getString("actionImage"));
                }

                if(data.has("actionTag")){
                    app.setActionTag(data.getString("actionTag"));
                }
                Log.d(TAG, "actionTag:" + app.getActionTag());

                // The version fields are passed on as strings; comparing them with the installed
                // version is left to the callback.
                callback.onVersionResult(retCode, versionCode, versionName, apkUrl, force, forceVersionName);
            }
            else {
                // A non-zero code is reported with every field null.
                callback.onVersionResult(retCode, null, null, null, null, null);
            }
        } catch (JSONException e) {
            callback.onVersionResult(-10009, null, null, null, null, null);

        }
    }

    public void setCallback(VersionCallback callback) {
        this.callback = callback;
    }

    public interface VersionCallback {
        void onVersionResult(int code, String versionCode, String versionName, String apkUrl, String force, String forceVersionName);
    }
}
