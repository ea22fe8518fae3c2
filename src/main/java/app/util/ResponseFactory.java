package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local error replies of the API tasks. Each carries the code under "code" and "rtn" (the OCR and
 * identity screens read "rtn"), the developer text under "msg" and the text for the user under
 * "err". The callers use two names for each form.
 */
public class ResponseFactory {

    public static JSONObject createWithErr(int code, String msg, String err) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("rtn", code);
            json.put("msg", msg);
            json.put("err", err);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject create(int code, String msg) {
        return createWithErr(code, msg, null);
    }

    public static JSONObject createErr(int code, String err) {
        return createWithErr(code, null, err);
    }

    public static JSONObject error(int code, String msg) {
        return create(code, msg);
    }

    public static JSONObject errorWithTip(int code, String msg, String tip) {
        return createWithErr(code, msg, tip);
    }

    public static JSONObject tipError(int code, String err) {
        return createErr(code, err);
    }
}
