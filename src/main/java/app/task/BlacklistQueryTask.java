/*
 * Runs the blacklist query off the main thread: onPreExecute shows a loading dialog, and
 * doInBackground either builds a local error object or asks BlackListRequest for the list with the
 * current access token. onPostExecute then dismisses the dialog and turns the reply into a list
 * and a code for the listener. Local failures use negative codes (-10001 offline, -10002 timeout,
 * -10003 other I/O, -10009 JSON), so the listener receives them the same way as server codes.
 */
package app.task;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import app.api.BlackListRequest;
import app.ui.MessageDialogFragment;
import app.util.NetworkUtil;
import app.util.ResponseFactory;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one sub number's blacklist (getBlackList): the numbers in the reply's "data" array.
 */
public class BlacklistQueryTask extends AsyncTask<Void, Void, JSONObject> {
    private FragmentActivity activity;
    private String subMdn;
    private QueryListener listener;
    /**
     * Created in onPreExecute only when still null. onPostExecute dismisses it, so it depends on
     * onPreExecute having run first.
     */
    MessageDialogFragment loadingDialog;

    /**
     * Call setListener before execute.
     */
    public BlacklistQueryTask(FragmentActivity activity, String subMdn) {
        this.activity = activity;
        this.subMdn = subMdn;
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response;
        if (!NetworkUtil.isConnected(activity)) {
            response = ResponseFactory.error(-10001, "NetworkInfo isn't Connected");
        } else {
            WxhApplication app = (WxhApplication) activity.getApplication();
            BlackListRequest request = new BlackListRequest(UnicomAccount.getInstance().getAccessToken());
            try {
                // The main number is read here on the background thread, when the request runs,
                // not when the task is built.
                response = request.getBlackList(app.getMainNumber(), subMdn);
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is a subclass of IOException, so it must be caught first
                // to keep its own code, -10002.
                response = ResponseFactory.error(-10002, "task TimeoutException");
            } catch (IOException e) {
                response = ResponseFactory.error(-10003, "task IOException");
            } catch (JSONException e) {
                response = ResponseFactory.error(-10009, "task JSONException");
            }
        }
        return response;
    }

    /**
     * The list is null unless the code is 0.
     */
    @Override
    protected void onPostExecute(JSONObject json) {
        loadingDialog.dismiss();

        int code;
        List<String> numbers = null;
        try {
            code = json.getInt("code");
            // A code-0 reply without "data" leaves numbers null, while an empty array gives an
            // empty list. For example, data ["a","b"] gives a list of two.
            if (code == 0 && json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                numbers = new ArrayList<String>();
                for (int i = 0; i < data.length(); i++) {
                    numbers.add(data.getString(i));
                }
            }
        } catch (JSONException e) {
            // Any parse failure, including a missing code, throws away a partly built list and
            // reports -10009.
            code = -10009;
            numbers = null;
        }
        listener.onBlacklistLoaded(numbers, code);
    }

    @Override
    protected void onPreExecute() {
        if (loadingDialog == null) {
            loadingDialog = MessageDialogFragment.newInstance("加载中...");
        }
        loadingDialog.show(activity.getSupportFragmentManager(), null);
        super.onPreExecute();
    }

    public void setListener(QueryListener listener) {
        this.listener = listener;
    }

    public interface QueryListener {
        void onBlacklistLoaded(List<String> list, int code);
    }
}
