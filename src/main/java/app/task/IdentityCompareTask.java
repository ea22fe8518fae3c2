/*
 * Uploads a photo for identity comparison as an AsyncTask. A loading dialog is shown on the UI
 * thread, then a worker thread sends the main number, a client tag of "android" plus the version
 * name, the ticket, the name, the ID number and the photo bytes. After the dialog is dismissed,
 * the response object goes to the callback untouched. Local failures are built with tipError, so
 * they carry user-facing text instead of an internal message.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.IdentityCompareApi;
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
 * Uploads the face photo with the request code (ticket), the name and the ID number for identity
 * comparison. The raw response JSON goes to the callback, which must read the code itself.
 */
public class IdentityCompareTask extends AsyncTask<Void,Void,JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String ticket;
    private String name;
    private String certNum;
    /**
     * The array is held by reference and passed as-is to the API, so changing it before the task
     * runs changes what is uploaded.
     */
    private byte[] data;
    private UploadCallback callback;
    MessageDialogFragment loadingDialog;
    public IdentityCompareTask(FragmentActivity activity, String ticket, String name, String certNum, byte[] data){
        this.activity=activity;
        this.mainNumber=((WxhApplication) activity.getApplication()).getMainNumber();
        this.ticket=ticket;
        this.name=name;
        this.certNum=certNum;
        this.data=data;
    }
    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json=null;
        // The request and its access token are set up before the connectivity check. The token is
        // therefore read even when the task then returns -10001 because it is offline.
        IdentityCompareApi req = new IdentityCompareApi(
                UnicomAccount.getInstance().getAccessToken()
        );
        if (!NetworkUtil.isConnected(this.activity)) {
            return ResponseFactory.tipError(-10001,  "网络未打开，请检查您的网络。");
        }

        try {
            json = req.compareIdentity(mainNumber,"android" + AppVersionInfo.getVersionName(activity),
                    ticket, name, certNum, data);
        }catch (SocketTimeoutException e) {
            json = ResponseFactory.tipError(-10002,  "网络访问超时，请检查您的网络。");
        }catch (IOException e) {
            json = ResponseFactory.tipError(-10003,  "网络访问异常，请检查您的网络。");
        }catch (JSONException e){
            json = ResponseFactory.tipError(-10009,  "数据解析失败，请稍后再试。");
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        loadingDialog.dismiss();
        // Unlike the other tasks here, no code is extracted. The callback must handle any shape
        // the response can take, including the -100xx local errors.
        this.callback.onUploaded(json);
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }
    @Override
    protected void onPreExecute() {
        if(loadingDialog==null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(),null);
        super.onPreExecute();
    }


    public interface UploadCallback{
        public void onUploaded(JSONObject json);
    }
}
