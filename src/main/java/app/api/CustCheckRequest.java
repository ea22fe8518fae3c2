/*
 * Posts userMdn, appver and requestCode as JSON through ApiRequest.postSigned to the
 * custCheckV4.do path and returns the parsed reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CustCheckRequest {
    public String baseUrl = "https://api.example/service/encrypt";
    public String url;
    public String accessToken;

    public CustCheckRequest(String accessToken) {
        this.accessToken = accessToken;
        buildUrl();
    }

    private void buildUrl() {
        url = baseUrl + "/custCheckV4.do";
    }

    public JSONObject checkCustomer(String userMdn, String appver, String requestCode) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("userMdn", userMdn);
        jsonRequest.put("appver", appver);
        jsonRequest.put("requestCode", requestCode);

        URL apiUrl = new URL(url);
        // 2000 and 90000 are handed to ApiRequest unchanged; this call passes 90000 where the
        // getBlackList and getCallRecord requests pass 60000.
        return ApiRequest.postSigned(apiUrl, "POST", userMdn, accessToken,
                                     jsonRequest, 2000, 90000);
    }
}
