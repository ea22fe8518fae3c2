package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.CreateMinorRequest;
import app.comparator.SerialItemComparator;
import app.model.CacheEntry;
import app.ui.MessageDialogFragment;
import app.util.AppVersionInfo;
import app.util.NetworkUtil;
import app.util.ResponseFactory;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places the order for the sub number (createMinorV4). The server knows the reserved number by the
 * request code (ticket); the holder's ID number and name are those read from the ID card, and the
 * apply mode goes as the order's method. The callback gets "rtn" (0 = ordered) and the error text;
 * an order placed adds the reply's sub number (minor, seqNo) to the application's list.
 */
public class MinorOrderTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String ticket;
    private String recommendPersonId;
    private String productCode;
    private int simSlot;
    private Callback callback;
    MessageDialogFragment loadingDialog;

    /**
     * phoneNumber, regionCode and channelCode have no field in createMinorV4 and are not sent.
     * Call setCallback before execute.
     */
    public MinorOrderTask(FragmentActivity activity, String ticket, String recommendPersonId,
                          String phoneNumber, String productCode, String regionCode,
                          String channelCode, int simSlot) {
        this.activity = activity;
        this.ticket = ticket;
        this.recommendPersonId = recommendPersonId;
        this.productCode = productCode;
        this.simSlot = simSlot;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response;
        if (!NetworkUtil.isConnected(activity)) {
            response = ResponseFactory.errorWithTip(-10001, "NetworkInfo isn't Connected",
                    "网络未打开，请检查您的网络。");
        } else {
            WxhApplication app = (WxhApplication) activity.getApplication();
            CreateMinorRequest request = new CreateMinorRequest(UnicomAccount.getInstance().getAccessToken());
            try {
                response = request.createMinor(app.getMainNumber(),
                        "android" + AppVersionInfo.getVersionName(activity), ticket, productCode,
                        recommendPersonId, app.getCertNumber(), app.getCertName(), null, null, simSlot);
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

    /**
     * The order reply carries "rtn"; the transport's own errors carry only "code".
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        loadingDialog.dismiss();

        int rtn;
        String err = "数据解析失败，请稍后再试。";
        try {
            rtn = json.has("rtn") ? json.getInt("rtn") : json.getInt("code");
            if (rtn == 0) {
                // The new sub number joins the cached list (switched on), as CancelMinorTask drops
                // a cancelled one, so the screens MinorChangeNotifier refreshes show it.
                WxhApplication app = (WxhApplication) activity.getApplication();
                app.getSubNumbers().add(new CacheEntry(json.getString("seqNo"), json.getString("minor"), "1"));
                Collections.sort(app.getSubNumbers(), new SerialItemComparator());
                err = "";
            } else if (json.has("err")) {
                err = json.getString("err");
            } else {
                err = "服务器段返回未知错误，请稍后再试。code:" + rtn;
            }
        } catch (JSONException e) {
            rtn = -10009;
        }
        callback.onResult(rtn, err);
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onResult(int rtn, String err);
    }
}
