/*
 * Posts userMdn, the app version, a request code and a sub number to selectNumV4.do as a signed,
 * encrypted request through ApiRequest.postSigned.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectNumberApi {
    public String baseUrl;
    public String token;
    public String url;

    /**
     * Uses the carrier/encrypt base rather than api3. url is fixed at construction.
     */
    public SelectNumberApi(String token) {
        this.token = token;
        this.baseUrl = "https://service.example/carrier/encrypt";
        buildUrl();
    }

    private void buildUrl() {
        this.url = baseUrl + "/selectNumV4.do";
    }

    public JSONObject selectNumber(String userMdn, String appVer, String requestCode, String subMdn) throws
            IOException, JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("userMdn", userMdn);
        reqJson.put("appver", appVer);
        reqJson.put("requestCode", requestCode);
        reqJson.put("subMdn", subMdn);

        // userMdn is both a body field and the signing mobile number. Timeouts are 2000 ms connect
        // and 60000 ms read.
        return ApiRequest.postSigned(new URL(url), "POST", userMdn, token, reqJson, 2000, 60000);
    }
}
