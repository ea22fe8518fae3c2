/*
 * The constructor fixes the main number, ticket, card side and image bytes, and onPreExecute shows
 * the loading dialog. doInBackground sends them with the current access token and an
 * "android"+version string, or builds an error carrying a user tip. onPostExecute dismisses the
 * dialog and forwards the side and the JSON without reading its code.
 */
package app.task;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.api.OcrInfoRequest;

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
 * Sends an ID card photo for OCR (ocrInfoV4) with the request code (ticket) and the card side
 * (type) for the main number while a loading dialog is shown. The raw response goes to the
 * callback.
 */
public class UploadTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String ticket;
    private String phoneNo;
    private int type;
    /**
     * The caller's array is kept as given, not copied.
     */
    private byte[] data = null;
    private UploadCallback callback;
    MessageDialogFragment loadingDialog;

    public UploadTask(FragmentActivity activity, String ticket, int type, byte[] data){
        this.activity = activity;
        phoneNo = ((WxhApplication)activity.getApplication()).getMainNumber();
        this.ticket = ticket;
        this.type = type;
        this.data = data;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response = null;

        if(!NetworkUtil.isConnected(activity)){
            // Errors carry code -10001 for offline, -10002 for timeout, -10003 for other I/O or
            // -10009 for JSON, each with only a user tip text.
            response = ResponseFactory.tipError(-10001, "网络未打开，请检查您的网络。");
        }
        else {

            OcrInfoRequest request = new OcrInfoRequest(UnicomAccount.getInstance().getAccessToken());

            try {
                String version = "android" +  AppVersionInfo.getVersionName(activity);
                response = request.ocrInfo(phoneNo, version, ticket, type, data);
            } catch (SocketTimeoutException e) {
                response = ResponseFactory.tipError(-10002, "网络访问超时，请检查您的网络。");
            } catch (IOException e) {
                response = ResponseFactory.tipError(-10003, "网络访问异常，请检查您的网络。");
            } catch (JSONException e) {
                response = ResponseFactory.tipError(-10009, "数据解析失败，请稍后再试。");
            }
        }

        return response;

    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        loadingDialog.dismiss();
        // type is passed back so a single callback can tell which side's result arrived.
        callback.onUploadResult(type, jsonObject);
        Log.d("task", jsonObject.toString());
    }

    @Override
    protected void onPreExecute() {
        if(loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public interface UploadCallback {
        void onUploadResult(int type, JSONObject jsonObject);
    }
}
