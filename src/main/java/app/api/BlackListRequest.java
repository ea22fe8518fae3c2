/*
 * Posts userMdn and subMdn as a JSON body through ApiRequest.postSigned to the getBlackList path
 * and returns the JSON reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListRequest {
    public String baseUrl = "https://api.example/v3/v2";
    public String url;
    public String accessToken;

    public BlackListRequest(String accessToken) {
        this.accessToken = accessToken;
        buildUrl();
    }

    /**
     * Runs only from the constructor, so url is fixed then and later changes to the public baseUrl
     * leave it unchanged.
     */
    private void buildUrl() {
        url = baseUrl + "/getBlackList";
    }

    public JSONObject getBlackList(String userMdn, String subMdn) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("userMdn", userMdn);
        jsonRequest.put("subMdn", subMdn);

        URL apiUrl = new URL(url);
        // userMdn travels both inside the body and as a separate argument, together with the token
        // stored at construction.
        return ApiRequest.postSigned(apiUrl, "POST", userMdn, accessToken,
                                     jsonRequest, 2000, 60000);
    }
}
