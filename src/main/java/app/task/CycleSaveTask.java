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
 * index and weekType are never sent to the server. They are kept only so the callback can match the
 * reply to the caller's entry. onOff and timeSet are both sent and echoed back.
 */
public class CycleSaveTask extends AsyncTask<Void,Void,JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String minorNumber;
    private int index;
    private String weekType;
    private String onOff;
    private String timeSet;
    private SaveCallback callback;
    MessageDialogFragment loadingDialog;
    /**
     * data is not involved. The main number is captured at construction. Call setCallback before
     * execute.
     */
    public CycleSaveTask(FragmentActivity activity, String minorNumber, int index, String weekType, String onOff, String timeSet){
        this.activity=activity;
        this.mainNumber=((WxhApplication) activity.getApplication()).getMainNumber();
        this.minorNumber=minorNumber;
        this.index=index;
        this.weekType=weekType;
        this.onOff=onOff;
        this.timeSet=timeSet;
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

            try {
                // The main number goes first, then the sub number, onOff and timeSet, in the order
                // this API method takes them.
                json = req.setMinorCyclePowerOnOff(mainNumber,
                        this.minorNumber
                        , onOff
                        , timeSet);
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
        int errCode=0;
        loadingDialog.dismiss();
        try {
             // Server codes pass through unchanged. -10009 covers both a local parse failure and a
             // missing code.
             errCode = json.getInt("code");
        } catch (JSONException e) {
            errCode=-10009;
        }
        this.callback.onSaved(this.index,this.weekType,onOff,timeSet,errCode);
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
        public void onSaved(int index,String weekType,String onOff,String timeSet,int errCode);
    }
}
