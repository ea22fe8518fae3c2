/*
 * Wraps a NumberPrefetcher.TokenCallback so that it receives at most one JSON result. Each send
 * method returns early when the callback is already null and clears it after a successful
 * delivery, so later calls do nothing.
 */
package sdk.core;

import android.text.TextUtils;

import util.HashUtils;
import util.OperatorInfo;

import org.json.JSONObject;

public class TokenResultSender {

    private NumberPrefetcher.TokenCallback callback = null;

    public TokenResultSender(NumberPrefetcher.TokenCallback callback){
        this.callback = callback;
    }

    /**
     * A failure carries an empty traceId.
     */
    public void sendFailure(int resultCode, String resultMsg){
        sendResult(resultCode, resultMsg, "");
    }

    public void sendSuccess(String resultMsg, String resultData){
        try {
            if(callback == null){
                return;
            }
            JSONObject json = new JSONObject();
            json.put("resultCode", 0);
            json.put("resultMsg", resultMsg);
            // resultData must be JSON object text; if parsing fails, the exception is caught and
            // the callback stays set, so a later send can still deliver.
            if(!TextUtils.isEmpty(resultData)) {
                JSONObject data = new JSONObject(resultData);
                data.put("msgId", HashUtils.hash(("" + System.currentTimeMillis()).getBytes()));
                // Putting null with org.json removes the key, so operatorType appears only at the
                // top level.
                data.put("operatorType", null);
                json.put("resultData", data);
            }else{
                json.put("resultData", "");
            }
            json.put("operatorType", OperatorInfo.getOperatorType());
            callback.onResult(json.toString());
            // Cleared only after onResult returns; if onResult throws, the callback remains set.
            callback = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void sendResult(int resultCode, String resultMsg, String traceId){
        try {
            if(callback == null){
                return;
            }
            JSONObject json = new JSONObject();
            json.put("resultCode", resultCode);
            json.put("resultMsg", resultMsg);

            json.put("resultData", "");
            json.put("traceId", traceId);
            json.put("operatorType", OperatorInfo.getOperatorType());
            callback.onResult(json.toString());
            callback = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
