/*
 * Collects userMdn, appver, the request and product codes, recomPersonId, four cert fields and an
 * int method into one JSON body, posts it via ApiRequest.postSigned to the createMinorV4.do path
 * and returns the JSON reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMinorRequest {
    public String baseUrl = "https://api.example/service/encrypt";
    public String url;
    public String accessToken;

    public CreateMinorRequest(String accessToken) {
        this.accessToken = accessToken;
        buildUrl();
    }

    /**
     * url is fixed here at construction time; reassigning the public baseUrl afterwards has no
     * effect on it.
     */
    private void buildUrl() {
        url = baseUrl + "/createMinorV4.do";
    }

    public JSONObject createMinor(String userMdn, String appver, String requestCode,
                                   String productCode, String recomPersonId,
                                   String certNum, String certName,
                                   String certAddr, String certExpireDate,
                                   int method) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("userMdn", userMdn);
        jsonRequest.put("appver", appver);
        jsonRequest.put("requestCode", requestCode);
        jsonRequest.put("productCode", productCode);
        jsonRequest.put("recomPersonId", recomPersonId);
        jsonRequest.put("certNum", certNum);
        jsonRequest.put("certName", certName);
        jsonRequest.put("certAddr", certAddr);
        jsonRequest.put("certExpireDate", certExpireDate);
        // method goes in as a JSON number, not a string, while any null string argument above
        // drops its key from the body.
        jsonRequest.put("method", method);

        URL apiUrl = new URL(url);
        return ApiRequest.postSigned(apiUrl, "POST", userMdn, accessToken,
                                     jsonRequest, 2000, 90000);
    }
}
