/*
 * Sends the access token inside the JSON body, together with appver, via ApiRequest.postEncrypted
 * and returns the JSON reply. Unlike the token-holding requests, this class keeps no token field
 * and passes no userMdn.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMinorsRequest {
    public String baseUrl = "https://api.example/service/encrypt";
    public String url;

    public GetMinorsRequest() {
        buildUrl();
    }

    private void buildUrl() {
        url = baseUrl + "/getMinorsV4.do";
    }

    public JSONObject getMinors(String accessToken, String appver) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("accessToken", accessToken);
        jsonRequest.put("appver", appver);

        URL apiUrl = new URL(url);
        return ApiRequest.postEncrypted(apiUrl, "POST", jsonRequest, 2000, 30000);
    }
}
