/*
 * Posts a sub number, setType and list to the setBlackList endpoint as a signed, encrypted request
 * through ApiRequest.postSigned.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackListApi {
    public String baseUrl;
    public String token;
    public String url;

    /**
     * url is fixed here. buildUrl is private, so later changes to the public baseUrl do not change
     * url.
     */
    public BlackListApi(String token) {
        this.token = token;
        this.baseUrl = "https://service.example/api3/v2";
        buildUrl();
    }

    private void buildUrl() {
        this.url = baseUrl + "/setBlackList";
    }

    public JSONObject setBlackList(String userMdn, String subMdn, String setType, String blackList)
            throws IOException,
            JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("userMdn", userMdn);
        reqJson.put("subMdn", subMdn);
        reqJson.put("setType", setType);
        reqJson.put("list", blackList);

        // userMdn is both a body field and the signing mobile number. Timeouts are 2000 ms connect
        // and 60000 ms read.
        return ApiRequest.postSigned(new URL(url), "POST", userMdn, token, reqJson, 2000, 60000);
    }
}
