/*
 * Sends userMdn, subMdn and lastRequestTs as a JSON body via ApiRequest.postSigned to the
 * getCallRecord path and returns the JSON reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRecordRequest {
    public String baseUrl = "https://api.example/v3/v2";
    public String url;
    public String accessToken;

    public CallRecordRequest(String accessToken) {
        this.accessToken = accessToken;
        buildUrl();
    }

    /**
     * Called only from the constructor; url is built then, so a later change to baseUrl is not
     * picked up.
     */
    private void buildUrl() {
        url = baseUrl + "/getCallRecord";
    }

    public JSONObject getCallRecord(String userMdn, String subMdn,
                                    String lastRequestTs) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("userMdn", userMdn);
        jsonRequest.put("subMdn", subMdn);
        // lastRequestTs is put as given; with org.json a null value leaves the key out of the
        // body.
        jsonRequest.put("lastRequestTs", lastRequestTs);

        URL apiUrl = new URL(url);
        return ApiRequest.postSigned(apiUrl, "POST", userMdn, accessToken,
                                     jsonRequest, 2000, 60000);
    }
}
