/*
 * Posts a sub number, a setType and a timeID to setMinorCyclePowerOnOff as a signed, encrypted
 * request through ApiRequest.postSigned.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MinorCyclePowerApi {
    public String baseUrl;
    public String token;
    public String url;

    public MinorCyclePowerApi(String token) {
        this.token = token;
        this.baseUrl = "https://service.example/api3/v2";
        buildUrl();
    }

    private void buildUrl() {
        this.url = baseUrl + "/setMinorCyclePowerOnOff";
    }

    public JSONObject setMinorCyclePowerOnOff(String userMdn, String subMdn, String timeSetType, String timeID) throws IOException, JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("userMdn", userMdn);
        reqJson.put("subMdn", subMdn);
        // The timeSetType argument goes out under the key setType.
        reqJson.put("setType", timeSetType);
        reqJson.put("timeID", timeID);

        // userMdn also serves as the signing mobile number. Timeouts are 2000 ms connect and 60000
        // ms read.
        return ApiRequest.postSigned(new URL(url), "POST", userMdn, token, reqJson, 2000, 60000);
    }
}
