/*
 * Builds a cancellation body from userMdn, appver and minor, adds reason and memo only when they
 * are non-null, and posts it via ApiRequest.postSigned to the cannelUserV4.do path, returning the
 * JSON reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelUserRequest {
    public String baseUrl = "https://api.example/service/encrypt";
    public String url;
    public String accessToken;

    public CancelUserRequest(String accessToken) {
        this.accessToken = accessToken;
        buildUrl();
    }

    private void buildUrl() {
        url = baseUrl + "/cannelUserV4.do";
    }

    public JSONObject cancelUser(String userMdn, String appver, String minor,
                                 String reason, String memo) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("userMdn", userMdn);
        jsonRequest.put("appver", appver);
        jsonRequest.put("minor", minor);
        // The null checks keep reason and memo out of the body entirely when absent, so callers
        // may pass null for either one.
        if (reason != null) {
            jsonRequest.put("reason", reason);
        }
        if (memo != null) {
            jsonRequest.put("memo", memo);
        }

        URL apiUrl = new URL(url);
        return ApiRequest.postSigned(apiUrl, "POST", userMdn, accessToken,
                                     jsonRequest, 2000, 60000);
    }
}
