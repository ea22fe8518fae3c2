/*
 * Switches a sub number's power state as an AsyncTask. onPreExecute shows a loading dialog, and
 * doInBackground sends the main number, sub number and power tag from a worker thread.
 * onPostExecute dismisses the dialog and passes only the reply's integer "code" to the callback.
 * Connectivity, timeout, I/O and JSON failures map to -10001, -10002, -10003 and -10009, so these
 * failures reach the callback as codes.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.MinorPowerApi;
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
 * Sends the sub number and its power tag to MinorPowerApi. Both are echoed to the callback with the
 * code, so concurrent tasks can be told apart.
 */
public class MinorPowerTask extends AsyncTask<Void,Void,JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String minorNumber;
    /**
     * Sent as given; this class neither checks nor interprets it.
     */
    private String powerTag;
    private MinorPowerCallback callback;
    MessageDialogFragment loadingDialog;
    /**
     * The main number is captured at construction. Call setCallback before execute.
     */
    public MinorPowerTask(FragmentActivity activity, String minorNumber, String powerTag){
        this.activity=activity;
        this.mainNumber=((WxhApplication) activity.getApplication()).getMainNumber();
        this.minorNumber=minorNumber;
        this.powerTag=powerTag;
    }
    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = null;
        if (!NetworkUtil.isConnected(this.activity)) {
            json = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        } else {
            MinorPowerApi req = new MinorPowerApi(
                    UnicomAccount.getInstance().getAccessToken()
            );

            // The timeout is caught ahead of IOException because it is a subclass of it, which
            // keeps -10002 apart from -10003.
            try {
                json = req.setMinorPowerOnOff(mainNumber,
                        this.minorNumber
                        , this.powerTag);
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
        // Stays 0 only when the reply's code is 0. A reply with no readable integer code becomes
        // -10009.
        int errCode=0;
        try {
            errCode = json.getInt("code");
        } catch (JSONException e) {
            errCode=-10009;
        }
        // The request arguments are echoed from this task's fields, not read from the reply, so
        // they match this task even if the server omits them.
        this.callback.onMinorPowerSet(this.minorNumber,this.powerTag,errCode);
    }

    public void setCallback(MinorPowerCallback callback) {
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

    public interface MinorPowerCallback{
        public void onMinorPowerSet(String minorNumber,String powerTag,int errCode);
    }
}
