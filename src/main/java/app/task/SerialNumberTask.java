/*
 * Runs one number query. The constructor reads the main number from the application, and
 * onPreExecute shows the loading dialog. doInBackground checks connectivity and sends the query
 * with the current access token and an "android"+version string. onPostExecute dismisses the
 * dialog and turns the response into one onSerialResult call. Offline, timeout, I/O and JSON
 * failures become error objects with codes -10001, -10002, -10003 and -10009 plus a user tip, so
 * they pass through the same non-zero path in onPostExecute as server errors.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.api.QryNumsRequest;

import app.ui.MessageDialogFragment;

import app.util.AppVersionInfo;
import app.util.NetworkUtil;
import app.util.ResponseFactory;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queries free numbers containing the given digits, under the request code (ticket), for the main
 * number while a loading dialog is shown.
 */
public class SerialNumberTask extends AsyncTask<Void, Void, JSONObject> {

    private FragmentActivity activity;
    private String number;
    private String ticket;
    private String phoneNo;
    private SerialNumberCallback callback;
    MessageDialogFragment loadingDialog;

    public SerialNumberTask(FragmentActivity activity, String number, String ticket){
        this.activity = activity;
        // Read once at construction; a main number changed later doesn't affect this task.
        phoneNo = ((WxhApplication)activity.getApplication()).getMainNumber();
        this.number = number;
        this.ticket = ticket;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response = null;


        if(!NetworkUtil.isConnected(activity)){
            response = ResponseFactory.errorWithTip(-10001, "NetworkInfo isn't Connected",
                    "网络未打开，请检查您的网络。");
        }
        else {
            QryNumsRequest request = new QryNumsRequest(UnicomAccount.getInstance().getAccessToken());

            try {
                String version = "android" +  AppVersionInfo.getVersionName(activity);
                response = request.queryNumbers(phoneNo, version, number, ticket);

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
        Log.d("task 2", jsonObject.toString());
        // Dismissed before parsing, so the dialog closes even when the response can't be read.
        loadingDialog.dismiss();
        try {
            int code = jsonObject.getInt("code");

            if(code == 0){

                String serialNumbers = jsonObject.getString("serialNumbers");
                int numOfQry = jsonObject.getInt("numOfQry");
                // Success passes the server's query count and the serialNumbers string as given;
                // nothing splits it here.
                callback.onSerialResult(code, numOfQry, serialNumbers, "");
            }
            else{
                String msg = "";
                if(jsonObject.has("err")) {
                    msg = jsonObject.getString("err");
                }
                else{
                    msg = "服务器段返回未知错误，请稍后再试。code:" + code;
                }
                // Failures report numOfQry -1 and null numbers; the message is the server's err
                // text or a generic one ending with the code.
                callback.onSerialResult(code, -1, null, msg);
            }
        } catch (JSONException e) {
            // Any missing or mistyped field ends here with -10009, including a missing numOfQry on
            // a code-0 response.
            callback.onSerialResult(-10009, -1, null, "数据解析失败，请稍后再试。");
        }

    }

    @Override
    protected void onPreExecute() {
        // The dialog is built once and shown on the activity's fragment manager; it has to exist
        // before onPostExecute dismisses it.
        if(loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public void setCallback(SerialNumberCallback callback) {
        this.callback = callback;
    }

    public interface SerialNumberCallback {
        void onSerialResult(int retCode, int numOfQry, String serialNumbers, String err);
    }
}
