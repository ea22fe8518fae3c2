/*
 * Fetches version data with ApiRequest.getEncrypted on the getVersionV4.do path; no body or token
 * is sent, and url is fixed when the object is built.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionRequest {
    public String baseUrl = "https://api.example/service/encrypt";
    public String url;

    public VersionRequest() {
        buildUrl();
    }

    private void buildUrl() {
        url = baseUrl + "/getVersionV4.do";
    }

    public JSONObject getVersion() throws IOException, JSONException {
        URL apiUrl = new URL(url);
        return ApiRequest.getEncrypted(apiUrl, 2000, 90000);
    }
}
