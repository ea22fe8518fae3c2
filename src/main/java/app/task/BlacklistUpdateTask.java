/*
 * Runs one black-list change as an Android AsyncTask. onPreExecute shows a loading dialog on the
 * UI thread, and doInBackground checks connectivity and calls the API from a worker thread.
 * onPostExecute then dismisses the dialog and reduces the reply to its integer code for the
 * callback. Network and parse failures become negative local codes, so they reach the callback the
 * same way a server error code does.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.BlackListApi;
import app.ui.MessageDialogFragment;
import app.util.NetworkUtil;
import app.util.ResponseFactory;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an add ("0") or remove ("1") of a number for one sub number to the black-list API. The
 * set type and the number are echoed to the callback with the code, so the caller knows which
 * change the reply belongs to.
 */
public class BlacklistUpdateTask extends AsyncTask<Void,Void,JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String minorNumber;
    private String setType;
    private String number;
    private BlacklistUpdateCallback callback;
    /**
     * Package-private and created lazily in onPreExecute. onPostExecute dismisses it, so a result
     * can only be delivered after onPreExecute has run, which execute ensures.
     */
    MessageDialogFragment loadingDialog;
    /**
     * The main number is captured at construction. Call setCallback before execute.
     */
    public BlacklistUpdateTask(FragmentActivity activity,String minorNumber,String setType,String number){
        this.activity=activity;
        this.mainNumber=((WxhApplication) activity.getApplication()).getMainNumber();
        this.minorNumber=minorNumber;
        this.setType=setType;
        this.number=number;
    }
    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = null;
        // When offline, the task returns code -10001 without building the request or reading the
        // access token.
        if (!NetworkUtil.isConnected(this.activity)) {
            json = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        } else {
            BlackListApi req = new BlackListApi(
                    UnicomAccount.getInstance().getAccessToken()
            );

            // SocketTimeoutException must be caught before IOException, its superclass, or Java
            // rejects the catch clause. This keeps timeouts (-10002) apart from other I/O failures
            // (-10003).
            try {
                json = req.setBlackList(mainNumber,
                        minorNumber, this.setType, number);
            }catch (SocketTimeoutException e) {
                json = ResponseFactory.error(-10002, "task TimeoutException");
            }catch (IOException e) {
                json = ResponseFactory.error(-10003, "task IOException");
            }catch (JSONException e){
                json = ResponseFactory.error(-10009, "task JSONException");
            }
        }
        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        loadingDialog.dismiss();
        int errCode=0;
        // A reply without an integer "code" is reported as -10009, the same code used for a
        // JSONException raised while the request ran.
        try {
             errCode = json.getInt("code");
        } catch (JSONException e) {
            errCode=-10009;
        }
        this.callback.onBlacklistUpdated(this.setType,this.number,errCode);
    }

    public void setCallback(BlacklistUpdateCallback callback) {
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

    public interface BlacklistUpdateCallback{
        public void onBlacklistUpdated(String setType,String number,int errCode);
    }
}
