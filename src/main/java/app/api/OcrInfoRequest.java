/*
 * Sends phoneNo, appver, requestCode, an int cardType and a photo as JSON through
 * ApiRequest.postSigned to the ocrInfoV4.do path, returning the JSON reply.
 */
package app.api;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrInfoRequest {
    public String baseUrl = "https://api.example/service/encrypt";
    public String url;
    public String accessToken;

    public OcrInfoRequest(String accessToken) {
        this.accessToken = accessToken;
        buildUrl();
    }

    private void buildUrl() {
        url = baseUrl + "/ocrInfoV4.do";
    }

    public JSONObject ocrInfo(String phoneNo, String appver, String requestCode,
                               int cardType, byte[] photoInfo) throws IOException, JSONException {
        JSONObject jsonRequest = new JSONObject();

        jsonRequest.put("phoneNo", phoneNo);
        jsonRequest.put("appver", appver);
        jsonRequest.put("requestCode", requestCode);
        jsonRequest.put("cardType", cardType);

        // Convert photoInfo byte array to base64
        String photoInfoBase64 = android.util.Base64.encodeToString(photoInfo, android.util.Base64.NO_WRAP);
        // NO_WRAP keeps the Base64 text on a single line, so the JSON string holds no newline
        // characters.
        jsonRequest.put("photoInfo", photoInfoBase64);

        URL apiUrl = new URL(url);
        // phoneNo takes the place that userMdn has in the other signed requests, both for the body
        // and for the signing argument.
        return ApiRequest.postSigned(apiUrl, "POST", phoneNo, accessToken,
                                     jsonRequest, 2000, 90000);
    }
}
