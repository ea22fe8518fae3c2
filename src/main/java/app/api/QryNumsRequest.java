/*
 * Posts userMdn, appver, requestCode and an optional number as JSON through ApiRequest.postSigned
 * to the qryNumsV4.do path and returns the JSON reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class QryNumsRequest {
    public String baseUrl = "https://api.example/service/encrypt";
    public String url;
    public String accessToken;

    public QryNumsRequest(String accessToken) {
        this.accessToken = accessToken;
        buildUrl();
    }

    private void buildUrl() {
        url = baseUrl + "/qryNumsV4.do";
    }

    public JSONObject queryNumbers(String userMdn, String appver,
                                   String number, String requestCode) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("userMdn", userMdn);
        jsonRequest.put("appver", appver);
        // number is left out both when null and when empty; for example, passing "" yields a body
        // holding only userMdn, appver and requestCode.
        if (number != null && !number.isEmpty()) {
            jsonRequest.put("number", number);
        }
        jsonRequest.put("requestCode", requestCode);

        URL apiUrl = new URL(url);
        return ApiRequest.postSigned(apiUrl, "POST", userMdn, accessToken,
                                     jsonRequest, 2000, 60000);
    }
}
