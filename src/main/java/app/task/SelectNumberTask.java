/*
 * Reserves a number as an AsyncTask. onPreExecute shows a loading dialog, and doInBackground sends
 * the main number, a client tag of "android" plus the version name, the ticket and the number.
 * onPostExecute turns the reply into a code and message pair. The message is empty on code 0, the
 * server's "err" text on other codes, a fallback naming the code when "err" is absent, and the
 * parse-failure text when the code can't be read.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.SelectNumberApi;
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
 * Reserves the chosen number (selectNumV4) and passes only the code and a message to the callback.
 * The rest of the response is dropped.
 */
public class SelectNumberTask extends AsyncTask<Void,Void,JSONObject> {
    private FragmentActivity activity;
    private String mainNumber;
    private String ticket;
    private String number;
    private SelectNumberCallback callback;
    MessageDialogFragment loadingDialog;
    /**
     * The main number is captured at construction. Call setCallback before execute.
     */
    public SelectNumberTask(FragmentActivity activity,String ticket,String number){
        this.activity=activity;
        this.mainNumber=((WxhApplication) activity.getApplication()).getMainNumber();
        this.ticket=ticket;
        this.number=number;
    }
    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = null;
        if (!NetworkUtil.isConnected(this.activity)) {
            // Local failures use errorWithTip, so each one carries a user-facing tip alongside the
            // internal message.
            json = ResponseFactory.errorWithTip(-10001, "NetworkInfo isn't Connected", "网络未打开，请检查您的网络。");
        } else {
            SelectNumberApi req = new SelectNumberApi(
                    UnicomAccount.getInstance().getAccessToken()
            );
            try {
                json = req.selectNumber(mainNumber,
                    "android" + AppVersionInfo.getVersionName(activity),
                    ticket,number);
            }catch (SocketTimeoutException e) {
                json = ResponseFactory.errorWithTip(-10002, "task TimeoutException", "网络访问超时，请检查您的网络。");
            }catch (IOException e) {
                json = ResponseFactory.errorWithTip(-10003, "task IOException", "网络访问异常，请检查您的网络。");
            }catch (JSONException e){
                json = ResponseFactory.errorWithTip(-10009, "task JSONException", "数据解析失败，请稍后再试。");
            }
        }

        return json;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        loadingDialog.dismiss();
        int errCode = 0;
        // Preset to the parse-failure text so the catch block below only has to set the code. Each
        // path that reads the code successfully overwrites it.
        String errMsg="数据解析失败，请稍后再试。";
        try {
            errCode = json.getInt("code");
            if (errCode == 0) {
                errMsg="";
            } else {
                if(json.has("err")==true){
                    errMsg=json.getString("err");
                }else {
                    // For example, code 7 with no "err" gives the text ending in "code:7".
                    errMsg="服务器段返回未知错误，请稍后再试。code:" + errCode;
                }
            }
        } catch (JSONException e) {
            // Also reached for a JSONException from getString after the code was read. That
            // replaces the code with -10009, while errMsg still holds the preset parse-failure
            // text.
            errCode = -10009;
        }
        this.callback.onNumberSelected(errCode,errMsg);
    }

    public void setCallback(SelectNumberCallback callback) {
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

    public interface SelectNumberCallback{
        public void onNumberSelected(int errCode,String errMsg);
    }
}
