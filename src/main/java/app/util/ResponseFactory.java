package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local error replies of the API tasks. Each carries the code under "code" and "rtn" (the OCR and
 * identity screens read "rtn"), the developer text under "msg" and the text for the user under
 * "err".
 */
public class ResponseFactory {

    public static JSONObject errorWithTip(int code, String msg, String tip) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("rtn", code);
            json.put("msg", msg);
            json.put("err", tip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject error(int code, String msg) {
        return errorWithTip(code, msg, null);
    }

    public static JSONObject tipError(int code, String tip) {
        return errorWithTip(code, null, tip);
    }
}
