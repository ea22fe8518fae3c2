/*
 * Posts a JSON body carrying two numbers to one fixed endpoint through ApiRequest.postSigned,
 * using the access token given at construction. The constructor derives url from baseUrl once, and
 * each call reuses that url.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorCyclePowerRequest {
    public String baseUrl = "https://api.example/v3/v2";
    public String url;
    public String accessToken;

    public MinorCyclePowerRequest(String accessToken) {
        this.accessToken = accessToken;
        // url is derived only here, so changing baseUrl after construction leaves the endpoint
        // unchanged.
        buildUrl();
    }

    private void buildUrl() {
        url = baseUrl + "/getMinorCyclePowerOnOff";
    }

    /**
     * Signing uses userMdn. subMdn only goes into the body, and a null value leaves it out.
     */
    public JSONObject getMinorCyclePowerOnOff(String userMdn, String subMdn) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("userMdn", userMdn);
        jsonRequest.put("subMdn", subMdn);

        URL apiUrl = new URL(url);
        return ApiRequest.postSigned(apiUrl, "POST", userMdn, accessToken,
                                     jsonRequest, 2000, 60000);
    }
}
