/*
 * Cancels a sub number as an AsyncTask. onPreExecute shows a loading dialog, and doInBackground
 * sends the request tagged with "android" plus the app version name. onPostExecute updates the
 * "wxh" SharedPreferences and the application's in-memory sub-number list, then calls back. Local
 * failures carry a user-facing tip text alongside the code. The callback gets an empty message on
 * success and a server, fallback or parse message otherwise.
 */
package app.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.CancelUserRequest;
import app.model.CacheEntry;
import app.ui.MessageDialogFragment;
import app.util.AppVersionInfo;
import app.util.NetworkUtil;
import app.util.ResponseFactory;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.util.Date;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cancels the sub number minorNumber on the server, with the chosen reason and the memo. On success
 * it stores the server's delay time and the removal timestamp, drops the entry from the app's
 * cached sub-number list, then calls back.
 */
public class CancelMinorTask extends AsyncTask<Void,Void,JSONObject> {
    public static final String className = CancelMinorTask.class.getSimpleName();
    private FragmentActivity activity;
    private WxhApplication app;
    private String mainNumber;
    private String minorNumber;
    private String reason;
    private String memo;
    private RemoveCallback callback;
    MessageDialogFragment loadingDialog;
    /**
     * The main number is read once here, so a later change of it is not seen by this task. Call
     * setCallback before execute, because onPostExecute calls the callback without a null check.
     */
    public CancelMinorTask(FragmentActivity activity,String minorNumber,String reason,String memo){
        this.activity=activity;
        this.app=(WxhApplication) activity.getApplication();
        this.mainNumber=app.getMainNumber();
        this.minorNumber=minorNumber;
        this.reason=reason;
        this.memo=memo;
    }
    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject json = null;
        if (!NetworkUtil.isConnected(this.activity)) {
            json = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        } else {
            CancelUserRequest req = new CancelUserRequest(
                    UnicomAccount.getInstance().getAccessToken()
            );
            try {
                // The client string is built for each request; for example, version name 3.2 gives
                // "android3.2".
                json = req.cancelUser(mainNumber,"android" + AppVersionInfo.getVersionName(activity),minorNumber,reason,memo);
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
        int errCode=0;
        try {
            errCode = json.getInt("code");
            if (errCode == 0) {
                // Only the success path touches stored state. Any non-zero code leaves the
                // preferences and the cached list as they were.
                WxhApplication app = (WxhApplication) activity.getApplicationContext();
                SharedPreferences appInfo = activity.getSharedPreferences("wxh", Activity.MODE_PRIVATE);
                // A reply with no "delaytime" keeps any stored value. Otherwise the preference
                // ends up equal to the reply, but it is written only when absent or changed; for
                // example, stored 30 and reply 30 skips the write.
                if (json.has("delaytime") == true) {
                    int delayTime = json.getInt("delaytime");
                    if (appInfo.contains("delaytime") == false) {
                        appInfo.edit().putInt("delaytime", delayTime).commit();
                    } else {
                        int oldDelayTime= appInfo.getInt("delaytime",0);
                        if(oldDelayTime!=delayTime){
                            appInfo.edit().putInt("delaytime", delayTime).commit();
                        }
                    }
                }
                // Stores the removal time as epoch milliseconds from Date.getTime(). It is written
                // on each successful cancel, whether or not delaytime came back.
                appInfo.edit().putLong("lastremovetime", new Date().getTime()).commit();
                // The entry is looked up by number and removed from the list returned by
                // getSubNumbers, so the shared cache no longer holds the cancelled number by the
                // time the callback runs.
                CacheEntry entity = app.findSubByNumber(minorNumber);
                app.getSubNumbers().remove(entity);
                this.callback.onRemoved(errCode,"");
            } else {
                String errMsg;
                if(json.has("err")==true){
                    errMsg=json.getString("err");
                }else {
                    // Fallback used when the server gives no "err"; for example, code 5 yields the
                    // message ending in "code:5".
                    errMsg="服务器段返回未知错误，请稍后再试。code:" + errCode;
                }
                this.callback.onRemoved(errCode,errMsg);
            }
        } catch (JSONException e) {
            this.callback.onRemoved(-10009, "数据解析失败，请稍后再试。");
        }
    }

    public void setCallback(RemoveCallback callback) {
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

    public interface RemoveCallback{
        public void onRemoved(int errCode, String errMsg);
    }
}
