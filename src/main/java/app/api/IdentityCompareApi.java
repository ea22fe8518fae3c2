/*
 * Sends a name, citizen ID and photo to identityCompareV4.do as a signed, encrypted POST via
 * ApiRequest.postSigned. It returns the decrypted result or an error object.
 */
package app.api;

import android.util.Base64;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityCompareApi {
    public String baseUrl;
    public String token;
    public String url;

    public IdentityCompareApi(String token) {
        this.token = token;
        this.baseUrl = "https://service.example/carrier/encrypt";
        buildUrl();
    }

    private void buildUrl() {
        this.url = baseUrl + "/identityCompareV4.do";
    }

    public JSONObject compareIdentity(String userMdn, String appVer, String requestCode, String name, String id, byte[] photo)
            throws IOException,
            JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("phoneNo", userMdn);
        reqJson.put("appver", appVer);
        reqJson.put("requestCode", requestCode);
        reqJson.put("name", name);
        reqJson.put("citizen_id", id);
        // NO_WRAP gives Base64 without line breaks, so the whole photo fits in one JSON string
        // value.
        reqJson.put("querypackage", Base64.encodeToString(photo, Base64.NO_WRAP));

        // The read timeout is 90000 ms, longer than the 60000 ms the other endpoint classes use.
        // The connect timeout is 2000 ms.
        return ApiRequest.postSigned(new URL(url), "POST", userMdn, token, reqJson, 2000, 90000);
    }
}
