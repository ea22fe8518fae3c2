package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.MinorCyclePowerApi;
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
 * count and name are never sent to the server. They are kept only so the callback can match the
 * reply to the caller's entry. value and extra are both sent and echoed back.
 */
public class CycleSaveTask extends AsyncTask<Void,Void,JSONObject> {
    private FragmentActivity activity;
    private String token;
    private String itemId;
    private int count;
    private String name;
    private String value;
    private String extra;
    private SaveCallback callback;
    MessageDialogFragment loadingDialog;
    /**
     * data is not involved. The token is captured at construction. Call setCallback before
     * execute.
     */
    public CycleSaveTask(FragmentActivity activity, String itemId, int count, String name, String value, String extra){
        this.activity=activity;
        this.token=((WxhApplication) activity.getApplication()).getMainNumber();
        this.itemId=itemId;
        this.count=count;
        this.name=name;
        this.value=value;
        this.extra=extra;
    }
    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = null;
        if (!NetworkUtil.isConnected(this.activity)) {
            json = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        } else {
            MinorCyclePowerApi req = new MinorCyclePowerApi(
                    UnicomAccount.getInstance().getAccessToken()
            );

            json = new JSONObject();
            try {
                // The token goes first, then itemId, value and extra, in the order this API method
                // takes them.
                json = req.setMinorCyclePowerOnOff(token,
                        this.itemId
                        , value
                        , extra);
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
        json.toString();
        int errCode=0;
        loadingDialog.dismiss();
        try {
             // Server codes pass through unchanged. -10009 covers both a local parse failure and a
             // missing code.
             errCode = json.getInt("code");
        } catch (JSONException e) {
            errCode=-10009;
        }
        this.callback.onSaved(this.count,this.name,value,extra,errCode);
    }

    public void setCallback(SaveCallback callback) {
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

    public interface SaveCallback{
        public void onSaved(int count,String name,String value,String extra,int errCode);
    }
}
