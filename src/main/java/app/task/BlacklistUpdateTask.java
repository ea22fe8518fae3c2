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
 * Sends a key/value setting for itemId to the black-list API. Key and value are echoed to the
 * callback with the code, so the caller knows which setting the reply belongs to.
 */
public class BlacklistUpdateTask extends AsyncTask<Void,Void,JSONObject> {
    private FragmentActivity activity;
    private String token;
    private String itemId;
    private String key;
    private String value;
    private BlacklistUpdateCallback callback;
    MessageDialogFragment loadingDialog;
    /**
     * The token is captured at construction. Call setCallback before execute.
     */
    public BlacklistUpdateTask(FragmentActivity activity,String itemId,String key,String value){
        this.activity=activity;
        this.token=((WxhApplication) activity.getApplication()).getMainNumber();
        this.itemId=itemId;
        this.key=key;
        this.value=value;
    }
    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = null;
        if (!NetworkUtil.isConnected(this.activity)) {
            // Local failures carry no user tip. The callback receives only the code, so no message
            // reaches the caller.
            json = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        } else {
            BlackListApi req = new BlackListApi(
                    UnicomAccount.getInstance().getAccessToken()
            );

            json = new JSONObject();
            try {
                json = req.setBlackList(token,
                        itemId, this.key, value);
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
        loadingDialog.dismiss();
        int errCode=0;
        // Only "code" is read and any server err text is ignored. A missing code becomes -10009.
        try {
             errCode = json.getInt("code");
        } catch (JSONException e) {
            errCode=-10009;
        }
        this.callback.onBlacklistUpdated(this.key,this.value,errCode);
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
        public void onBlacklistUpdated(String key,String value,int errCode);
    }
}
