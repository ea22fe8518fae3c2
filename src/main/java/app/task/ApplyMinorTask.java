package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.CustCheckRequest;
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

import t0.NumberPackage;

/**
 * The customer check (custCheckV4) before a sub number is applied for. On success the reply's
 * actionType says where the application goes on (1 choose a package and number, 3 a number is
 * already reserved: straight to the ID card); it is kept as the application's apply mode, with
 * the ID number on file (compared with the scanned card) and the reserved number.
 */
public class ApplyMinorTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String ticket;
    private ApplyMinorListener callback;
    MessageDialogFragment loadingDialog;

    /**
     * ticket is the application's request code. Call setCallback before execute.
     */
    public ApplyMinorTask(FragmentActivity activity, String ticket) {
        this.activity = activity;
        this.ticket = ticket;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response;
        if (!NetworkUtil.isConnected(activity)) {
            response = ResponseFactory.errorWithTip(-10001, "NetworkInfo isn't Connected",
                    "网络未打开，请检查您的网络。");
        } else {
            WxhApplication app = (WxhApplication) activity.getApplication();
            CustCheckRequest request = new CustCheckRequest(UnicomAccount.getInstance().getAccessToken());
            try {
                response = request.checkCustomer(app.getMainNumber(),
                        "android" + AppVersionInfo.getVersionName(activity), ticket);
            } catch (SocketTimeoutException e) {
                response = ResponseFactory.errorWithTip(-10002, "task TimeoutException",
                        "网络访问超时，请检查您的网络。");
            } catch (IOException e) {
                response = ResponseFactory.errorWithTip(-10003, "task IOException",
                        "网络访问异常，请检查您的网络。");
            } catch (JSONException e) {
                response = ResponseFactory.errorWithTip(-10009, "task JSONException",
                        "数据解析失败，请稍后再试。");
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        loadingDialog.dismiss();

        int actionType = 0;
        int code;
        String msg = "数据解析失败，请稍后再试。";
        try {
            code = json.getInt("code");
            if (code == 0) {
                actionType = json.getInt("actionType");
                WxhApplication app = (WxhApplication) activity.getApplication();
                app.setSimSlot(actionType);
                app.setCertNumber(json.optString("certNum", null));
                if (json.has("subMdn")) {
                    app.setPendingNumber(json.getString("subMdn"));
                    // Reserved in an earlier run, so no package was chosen in this one: the order
                    // and the fee dialog take the package SelectNumberFragment preselects.
                    if (app.getSelectedPackage() == null) {
                        app.setSelectedPackage(NumberPackage.fromCode("4"));
                    }
                }
                msg = "";
            } else if (json.has("err")) {
                msg = json.getString("err");
            } else {
                msg = "服务器段返回未知错误，请稍后再试。code:" + code;
            }
        } catch (JSONException e) {
            code = -10009;
        }
        callback.onActionResult(actionType, code, msg);
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public void setCallback(ApplyMinorListener callback) {
        this.callback = callback;
    }

    public interface ApplyMinorListener {
        void onActionResult(int actionType, int code, String msg);
    }
}
