/*
 * Packs a thread name, message, stack trace, userMdn and a map of extra string values into JSON
 * and posts it with ApiRequest.postPlain, which is given no token, returning the reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter {
    public String baseUrl = "https://api.example/service/encrypt";
    public String crashUrl;

    public CrashReporter() {
        buildUrl();
    }

    private void buildUrl() {
        crashUrl = baseUrl + "/crash.do";
    }

    public JSONObject reportCrash(String threadName, String message,
                                   String stackTraceInfo, String userMdn,
                                   Map<String, String> infos) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("threadName", threadName);
        jsonRequest.put("message", message);
        jsonRequest.put("stackTraceInfo", stackTraceInfo);
        jsonRequest.put("userMdn", userMdn);
        // The map becomes a nested JSON object under infos, with each entry keeping its string key
        // and value.
        jsonRequest.put("infos", new JSONObject(infos));

        URL url = new URL(crashUrl);
        return ApiRequest.postPlain(url, jsonRequest, 2000, 90000);
    }
}
