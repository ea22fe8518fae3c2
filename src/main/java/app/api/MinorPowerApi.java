/*
 * Posts a sub number and setType to setMinorPowerOnOff as a signed, encrypted request via
 * ApiRequest.postSigned.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorPowerApi {
    public String baseUrl;
    public String token;
    public String url;

    /**
     * url is built once here and does not follow later changes to baseUrl.
     */
    public MinorPowerApi(String token) {
        this.token = token;
        this.baseUrl = "https://service.example/api3/v2";
        buildUrl();
    }

    private void buildUrl() {
        this.url = baseUrl + "/setMinorPowerOnOff";
    }

    public JSONObject setMinorPowerOnOff(String userMdn, String subMdn, String setType) throws IOException,
            JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("userMdn", userMdn);
        reqJson.put("subMdn", subMdn);
        reqJson.put("setType", setType);

        // userMdn signs the request too. Timeouts are 2000 ms connect and 60000 ms read.
        return ApiRequest.postSigned(new URL(url), "POST", userMdn, token, reqJson, 2000, 60000);
    }
}
