/*
 * Fetches the account's main number and sub numbers with a given access token, stores them in the
 * application object, and reports a code and message to the caller. onPreExecute either shows a
 * loading dialog or, in silent mode, waits one second. doInBackground checks connectivity and
 * sends the request with an "android"+version string, turning failures into error objects that
 * carry a user tip. onPostExecute dismisses the dialog when not silent and copies the main number,
 * limits, analytics uid and sorted sub number list into the application. It then calls
 * onLoginResult, with code 0 and an empty message on success.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.api.GetMinorsRequest;

import app.comparator.SerialItemComparator;

import app.model.CacheEntry;

import app.ui.MessageDialogFragment;

import app.util.AppVersionInfo;
import app.util.NetworkUtil;
import app.util.ResponseFactory;

import com.example.punch.clock.WoAnalytics;
import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.util.Collections;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Void, JSONObject > {
    public static final String TAG = LoginTask.class.getSimpleName();
    private String accessToken;
    private FragmentActivity activity;
    private LoginCallback callback;
    MessageDialogFragment loadingDialog;
    /**
     * When true, no dialog is created, so loadingDialog stays null; onPreExecute and onPostExecute
     * both test this flag before touching it.
     */
    private boolean isSilent;


    public LoginTask(FragmentActivity activity, String accessToken, Boolean isSilent){
        this.activity = activity;
        this.accessToken = accessToken;
        this.isSilent = isSilent;

    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response = null;

        // Offline is reported as code -10001 without sending a request.
        if(!NetworkUtil.isConnected(activity)){
            response = ResponseFactory.errorWithTip(-10001, "NetworkInfo isn't Connected",
                    "网络未打开，请检查您的网络。");
        }
        else {
            GetMinorsRequest request = new GetMinorsRequest();

            try {
                // For example, version name 2.1 gives "android2.1".
                String version = "android" +  AppVersionInfo.getVersionName(activity);
                response = request.getMinors(accessToken, version);
            } catch (SocketTimeoutException e) {
                response = ResponseFactory.errorWithTip(-10002, "task TimeoutException",
                        "网络访问超时，请检查您的网络。");
            } catch (IOException e) {
                response = ResponseFactory.errorWithTip(-10003,"task IOException",
                        "网络访问异常，请检查您的网络。");
            } catch (JSONException e) {
                response = ResponseFactory.errorWithTip(-10009,"task JSONException",
                        "数据解析失败，请稍后再试。");
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        Log.d(TAG, jsonObject.toString());
        if(!isSilent) {
            loadingDialog.dismiss();
        }

        // Defaults used when the code itself can't be read.
        int code = -10009;
        String msg = "数据解析失败，请稍后再试。";

        try {
            code = jsonObject.getInt("code");

            if(code == 0 ){
                WxhApplication app = (WxhApplication)activity.getApplicationContext();
                app.setMainNumber(jsonObject.getString("userMdn"));
                // The list is cleared before the new data is parsed, so a JSONException partway
                // through leaves it partly filled while the result becomes -10009.
                app.getSubNumbers().clear();

                // limitMonth, limitNum and uid are optional; each is applied only when present.
                if(jsonObject.has("limitMonth")) {
                    app.onLimitMonthChanged(jsonObject.getString("limitMonth"));
                }
                if(jsonObject.has("limitNum")) {
                    app.onLimitNumChanged(jsonObject.getString("limitNum"));
                }
                if(jsonObject.has("uid")) {
                    WoAnalytics.getInstance().setUId(jsonObject.getString("uid"));
                }

                Object data = jsonObject.get("data");
                // A data value that isn't an array is ignored, which leaves the sub number list
                // empty.
                if(data instanceof JSONArray) {
                    JSONArray array = (JSONArray) data;

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        CacheEntry entry = new CacheEntry(item.getString("seqNo"), item.getString("minor"), item.getString("curStatus"));
                        app.getSubNumbers().add(entry);
                    }
                    // Sorted in place, so every later reader of the application's list sees the
                    // comparator's order.
                    Collections.sort(app.getSubNumbers(), new SerialItemComparator());
                }
                msg = "";
            }
            else {
                // Server errors keep the server's code and use its err text, or else a generic
                // message ending with the code; code 5, for example, gives a text ending in
                // "code:5".
                if (jsonObject.has("err")) {
                    msg = jsonObject.getString("err");
                } else {
                    msg = "服务器段返回未知错误，请稍后再试。code:" + code;
                }
            }
        } catch (JSONException e) {
            // msg still holds the parse-failure default here, because every assignment to it comes
            // after the last call that can throw.
            code = -10009;
        }

        Log.d(TAG,"code=" + code);
        Log.d(TAG, "err=" + msg);

        callback.onLoginResult(code, msg);

    }

    @Override
    protected void onPreExecute() {
        if(isSilent){
            try {
                // Silent mode sleeps one second instead of showing the dialog.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else{
            // The dialog is created once per task and then reused.
            if(loadingDialog == null) {
                loadingDialog = MessageDialogFragment.newInstance("加载中...");
            }
            loadingDialog.show(activity.getSupportFragmentManager(), null);
        }
        super.onPreExecute();
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public interface LoginCallback {
        void onLoginResult(int code, String msg);
    }

}
