/*
 * Fetches call records for the main number and its sub numbers that are newer than the last stored
 * request time, and saves the incoming ones locally. The constructor takes a snapshot of the
 * numbers, the stored timestamp from the "wxh" preferences and the current time. doInBackground
 * sends these with the current access token and turns network or parse failures into error objects
 * with negative codes. onPostExecute saves each record whose callType is "1". Only when the code
 * is 0 does it write the constructor's time back as the new timestamp, so the next run asks only
 * for records since this run started.
 */
package app.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import app.api.CallRecordRequest;

import app.db.CallRecordStore;

import app.model.CacheEntry;
import app.model.CallRecord;

import app.util.DateFormatter;
import app.util.ResponseFactory;

import cn.wo.account.UnicomAccount;

import com.zennelia.chinaunicom.wxh.WxhApplication;

import java.io.IOException;
import java.util.Date;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordTask extends AsyncTask<Void, Void, JSONObject> {
    public static final String TAG = CallRecordTask.class.getSimpleName();
    private Context context;
    private String phoneNo;
    private String minors;
    /**
     * Lower bound sent to the server, in yyyy-MM-dd HH:mm:ss form; the 1970-01-01 00:00:00 default
     * makes a first run request everything.
     */
    private String lastRequestTime;
    /**
     * Taken at construction, before the request is sent, so the next lower bound is never later
     * than the moment this request started.
     */
    private Date requestTime;
    WxhApplication app;


    public CallRecordTask(Context context){
        this.context = context;
        this.app = (WxhApplication)context.getApplicationContext();
        this.phoneNo = app.getMainNumber();
        Log.d(TAG,"phoneNo:"+ phoneNo);
        String values = "";
        // Joins the sub numbers into a comma list: entries "a" and "b" give "a,b,", and the
        // trailing comma is cut below.
        for(CacheEntry entry: app.getSubNumbers()){
            values += entry.getNumber() + ",";
        }
        // With no sub numbers, values stays empty and minors keeps its null default.
        if(values.length()>1){
            minors = values.substring(0, values.length()-1);
        }

        SharedPreferences sp = context.getSharedPreferences("wxh", Context.MODE_PRIVATE);

        lastRequestTime = sp.getString("lastrequestts","1970-01-01 00:00:00");
        requestTime = new Date();
    }

    @Override
    protected JSONObject doInBackground(Void... objects) {
        try {
            // Waits half a second on the background thread before reading the access token.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CallRecordRequest request = new CallRecordRequest(UnicomAccount.getInstance().getAccessToken());
        JSONObject response = new JSONObject();

        Log.d(TAG,"getCallRecord:"+lastRequestTime);
        try {
            // Each failure is mapped to a local negative code (-10002 timeout, -10003 other I/O,
            // -10009 JSON), so onPostExecute gets an object to read instead of an exception.
            response = request.getCallRecord(phoneNo, minors, lastRequestTime);
        } catch (SocketTimeoutException e) {
            response = ResponseFactory.error(-10002, "task TimeoutException");
        } catch (IOException e) {
            response = ResponseFactory.error(-10003,"task IOException");
        } catch (JSONException e) {
            response = ResponseFactory.error(-10009,"task JSONException");
        }
        return response;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        Log.d(TAG,jsonObject.toString());
        try {
            int code = jsonObject.getInt("code");
            // Any non-zero code leaves the stored timestamp unchanged, so the same window is
            // requested again next time.
            if(code == 0){
                JSONArray array = jsonObject.getJSONArray("data");
                for(int i=0;i<array.length();i++){
                    JSONObject item = array.getJSONObject(i);
                    String callType = item.getString("callType");
                    // Only items with callType "1" are stored; all other items are skipped.
                    if(callType.equals("1")) {
                        CallRecordStore store = new CallRecordStore();
                        CallRecord record = new CallRecord();
                        // 去掉 0086 / 86 国家码前缀
                        if(item.getString("otherMdn").startsWith("0086")){
                            // For example "0086123" becomes "123", "86123" also becomes "123", and
                            // any other value is kept as it is.
                            record.setOtherMdn(item.getString("otherMdn").substring(4));
                        }
                        else if(item.getString("otherMdn").startsWith("86")){
                            record.setOtherMdn(item.getString("otherMdn").substring(2));
                        }
                        else {
                            record.setOtherMdn(item.getString("otherMdn"));
                        }
                        record.setSubMdn(item.getString("subMdn"));
                        record.setStartTime(item.getString("startTime"));
                        record.setCallId(item.getString("callID"));
                        record.setCallType(item.getString("callType").equals("1")?"1":"0");
                        // New records start with status "0".
                        record.setStatus("0");

                        store.save(context, record);
                    }
                }
                SharedPreferences sp = context.getSharedPreferences("wxh", Context.MODE_PRIVATE);
                // Reached only after the whole array is processed; a JSONException in any item
                // skips this write and keeps the old lower bound.
                sp.edit().putString("lastrequestts", DateFormatter.format(requestTime, "yyyy-MM-dd HH:mm:ss")).commit();
            }

        } catch (JSONException e) {

        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
