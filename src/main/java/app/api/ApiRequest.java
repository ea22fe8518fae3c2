/*
 * Sends JSON requests over HttpURLConnection and turns encryption, decryption, non-200 and
 * server-code failures into small error JSONObjects instead of exceptions. There are four public
 * calls. Each opens the connection and lets one prepare method set the verb, timeouts and headers.
 * It then sends and reads with sendAndRead, or for GET only reads with readResponse. The
 * encrypted, GET and signed calls send a per-call key in the code header and decrypt the response
 * value field with that key only when the server's code is "0". A null connection, network
 * failures and unparseable response text still surface as IOException or JSONException.
 */
package app.api;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.CryptoUtil;
import app.util.DateFormatter;
import app.util.DigestUtil;
import app.util.RandomUtil;
import app.util.SignUtil;

public class ApiRequest {
    /**
     * Codes placed in the code field by buildError. Each one is always passed together with the
     * message field of the same prefix. They are public and not final, so callers can compare a
     * result's code against them.
     */
    public static int encryptErrorCode = -20001;
    public static int serverErrorCode = -20002;
    public static int decryptErrorCode = -20003;
    public static int responseErrorCode = -20004;

    /**
     * Texts placed in the err field of error results, paired one-to-one with the codes above.
     */
    static String encryptErrorMsg = "您的信息走神了，加密失败了，请重试，";
    static String serverErrorMsg = "服务器端处理信息失败，请稍后再试，";
    static String decryptErrorMsg = "您的信息走神了，解密失败了，请重试，";
    static String responseErrorMsg = "服务器端返回数据异常，请稍后再试，";

    /**
     * Shape shared by every failure result: {"code": int, "err": text}. Successful calls return
     * the server's or the decrypted JSON instead, so callers tell the two apart by these fields.
     */
    private static JSONObject buildError(int code, String err) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("code", code);
        ret.put("err", err);
        return ret;
    }

    /**
     * Writes reqRaw as UTF-8, closes the output and reads the whole answer. It returns the body
     * only for HTTP 200 and null for any other status, which callers map to responseErrorCode. The
     * prepare method must have called setDoOutput(true) first, or getOutputStream fails.
     */
    private static String sendAndRead(HttpURLConnection conn, String reqRaw) throws IOException {
        // A null connection is reported as an exception, not as an error object.
        if (conn == null) {
            throw new IOException("cannot open connection");
        }

        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        byte[] bytes = reqRaw.getBytes("UTF8");
        out.write(bytes, 0, bytes.length);
        out.flush();
        // Closing the output ends the request body before getResponseCode waits for the answer.
        out.close();

        BufferedReader in;
        // For non-200 answers the body comes from the error stream, not the input stream.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // An error answer without a body has no error stream: it is the same error result.
            if (conn.getErrorStream() == null) {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
        } else {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }

        String respRaw;
        String line;
        StringBuffer response = new StringBuffer();
        // readLine drops line breaks, so a multi-line body is joined into one string. This still
        // parses as JSON, because JSON strings cannot hold raw line breaks.
        while ((line = in.readLine()) != null) {
            response.append(line);
        }
        in.close();
        // An error body is read to the end and then discarded, so every non-200 status yields
        // null.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            respRaw = response.toString();
        } else {
            respRaw = null;
        }

        return respRaw;
    }

    /**
     * Same reading and null rules as sendAndRead, but with no body written. Used for GET, where
     * output is disabled.
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        if (conn == null) {
            throw new IOException("cannot open connection");
        }

        BufferedReader in;
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // An error answer without a body has no error stream: it is the same error result.
            if (conn.getErrorStream() == null) {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
        } else {
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }

        String respRaw;
        String line;
        StringBuffer response = new StringBuffer();
        while ((line = in.readLine()) != null) {
            response.append(line);
        }
        in.close();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            respRaw = response.toString();
        } else {
            respRaw = null;
        }

        return respRaw;
    }

    /**
     * Headers for postEncrypted. The per-call key goes in code, and validmsg2 is an upper-cased
     * digest of a fixed prefix, the ts text and the key. curTime is taken once, so ts and the
     * digest use the same 17-character yyyyMMddHHmmssSSS text and cannot differ by a millisecond.
     */
    private static void prepareEncryptedRequest(HttpURLConnection conn, String method, String key, int connectTimeout, int readTimeout) throws ProtocolException {
        Date curTime = new java.util.Date();

        conn.setRequestMethod(method);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);


        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept", "application/json;charset=utf-8");
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        conn.setRequestProperty("ts", DateFormatter.format(curTime, "yyyyMMddHHmmssSSS"));
        conn.setRequestProperty("code", key);
        // digest over salt, timestamp and key
        conn.setRequestProperty("validmsg2", DigestUtil.digest("SALT_PLACEHOLDER" + DateFormatter.format(curTime, "yyyyMMddHHmmssSSS") + key).toUpperCase());

        // Disables cached answers so each call reaches the server.
        conn.setUseCaches(false);
    }

    /**
     * Headers for getEncrypted. Output is disabled, so readResponse must be paired with it rather
     * than sendAndRead. Only the key header is added, with no ts or digest.
     */
    private static void prepareGetRequest(HttpURLConnection conn, String key, int connectTimeout, int readTimeout) throws ProtocolException {
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.setDoOutput(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);


        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept", "application/json;charset=utf-8");
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        conn.setRequestProperty("code", key);

        conn.setUseCaches(false);
    }

    /**
     * Headers for postPlain: no key, ts or digest headers, since the body goes unencrypted.
     */
    private static void preparePostRequest(HttpURLConnection conn, int connectTimeout, int readTimeout) throws ProtocolException {
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);


        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept", "application/json;charset=utf-8");
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        conn.setUseCaches(false);
    }

    /**
     * The same headers as prepareEncryptedRequest plus validmsg, the text of SignUtil.sign over
     * the same curTime, the mobile number and the API token. This way the signature, ts and digest
     * all refer to one instant.
     */
    private static void prepareSignedRequest(HttpURLConnection conn, String method, String mobile, String apiToken, String key, int connectTimeout, int readTimeout) throws ProtocolException {
        Date curTime = new java.util.Date();

        conn.setRequestMethod(method);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);


        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Accept", "application/json;charset=utf-8");
        conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

        conn.setRequestProperty("ts", DateFormatter.format(curTime, "yyyyMMddHHmmssSSS"));
        conn.setRequestProperty("code", key);
        conn.setRequestProperty("validmsg", String.valueOf(SignUtil.sign(curTime, mobile, apiToken)));
        // digest over salt, timestamp and key
        conn.setRequestProperty("validmsg2", DigestUtil.digest("SALT_PLACEHOLDER" + DateFormatter.format(curTime, "yyyyMMddHHmmssSSS") + key).toUpperCase());

        conn.setUseCaches(false);
    }

    /**
     * Encrypts the request JSON with a key from RandomUtil.randomString(8), sends it with the
     * given verb and returns the decrypted response JSON. If encryption yields null,
     * encryptErrorCode is returned before anything is sent. Non-200 gives responseErrorCode, a
     * server code other than "0" gives serverErrorCode and a null decryption gives
     * decryptErrorCode.
     */
    public static JSONObject postEncrypted(URL url, String method, JSONObject reqJson, int connectTimeout, int readTimeout) throws IOException, JSONException {
        URLConnection connection = url.openConnection();
        if (connection == null) {
            throw new IOException("cannot open url " + url.toString());
        }
        // The cast assumes an http or https URL; other schemes throw ClassCastException.
        HttpURLConnection conn = (HttpURLConnection) connection;
        String reqData = reqJson.toString();
        String key = RandomUtil.randomString(8);
        String encryptedData = CryptoUtil.encrypt(reqData, key);
        if (encryptedData == null) {
            return buildError(encryptErrorCode, encryptErrorMsg);
        }

        prepareEncryptedRequest(conn, method, key, connectTimeout, readTimeout);

        String repData = sendAndRead(conn, encryptedData);
        if (repData == null) {
            return buildError(responseErrorCode, responseErrorMsg);
        }
        // A body that is not JSON throws JSONException to the caller rather than becoming an error
        // object.
        JSONObject responseData = new JSONObject(repData);

        // Only the exact text "0" counts as success. getString throws JSONException if code or
        // value is missing.
        if (responseData.getString("code").equals("0")) {
            // Decrypts with the same key that went out in the code header of this call.
            String deCryptValue = CryptoUtil.decrypt(responseData.getString("value"), key);
            if (deCryptValue != null) {
                return new JSONObject(deCryptValue);
            } else {
                return buildError(decryptErrorCode, decryptErrorMsg);
            }
        } else {
            return buildError(serverErrorCode, serverErrorMsg);
        }
    }

    /**
     * Fetches with GET and decrypts the response value field with the key sent in the code header.
     * No request body is encrypted or sent. The URL must be https, because the connection is cast
     * to HttpsURLConnection. Errors map as in postEncrypted.
     */
    public static JSONObject getEncrypted(URL url, int connectTimeout, int readTimeout) throws IOException, JSONException {
        URLConnection connection = url.openConnection();
        if (connection == null) {
            throw new IOException("cannot open url " + url.toString());
        }
        String key = RandomUtil.randomString(8);
        HttpsURLConnection conn = (HttpsURLConnection) connection;

        prepareGetRequest(conn, key, connectTimeout, readTimeout);

        String repData = readResponse(conn);
        if (repData == null) {
            return buildError(responseErrorCode, responseErrorMsg);
        }
        JSONObject responseData = new JSONObject(repData);

        if (responseData.getString("code").equals("0")) {
            String deCryptValue = CryptoUtil.decrypt(responseData.getString("value"), key);
            if (deCryptValue != null) {
                return new JSONObject(deCryptValue);
            } else {
                return buildError(decryptErrorCode, decryptErrorMsg);
            }
        } else {
            return buildError(serverErrorCode, serverErrorMsg);
        }
    }

    /**
     * Sends the JSON unencrypted and returns the server's JSON as is, whatever its code field
     * holds. Only a non-200 status becomes an error object.
     */
    public static JSONObject postPlain(URL url, JSONObject reqJson, int connectTimeout, int readTimeout) throws IOException, JSONException {
        URLConnection connection = url.openConnection();
        if (connection == null) {
            throw new IOException("cannot open url " + url.toString());
        }
        HttpURLConnection conn = (HttpURLConnection) connection;

        preparePostRequest(conn, connectTimeout, readTimeout);

        String repData = sendAndRead(conn, reqJson.toString());
        if (repData == null) {
            return buildError(responseErrorCode, responseErrorMsg);
        }

        return new JSONObject(repData);
    }

    /**
     * Works like postEncrypted but uses prepareSignedRequest. mobile and apiToken are used only
     * for the validmsg signature, never in the body.
     */
    public static JSONObject postSigned(URL url, String method, String mobile, String apiToken, JSONObject reqJson, int connectTimeout, int readTimeout)
            throws
            IOException, JSONException {
        URLConnection connection = url.openConnection();
        if (connection == null) {
            throw new IOException("cannot open url " + url.toString());
        }
        HttpURLConnection conn = (HttpURLConnection) connection;

        String reqData = reqJson.toString();
        String key = RandomUtil.randomString(8);
        String encryptedData = CryptoUtil.encrypt(reqData, key);
        if (encryptedData == null) {
            return buildError(encryptErrorCode, encryptErrorMsg);
        }

        prepareSignedRequest(conn, method, mobile, apiToken, key, connectTimeout, readTimeout);

        String repData = sendAndRead(conn, encryptedData);
        if (repData == null) {
            return buildError(responseErrorCode, responseErrorMsg);
        }
        JSONObject responseData = new JSONObject(repData);

        if (responseData.getString("code").equals("0")) {
            String deCryptValue = CryptoUtil.decrypt(responseData.getString("value"), key);
            if (deCryptValue != null) {
                return new JSONObject(deCryptValue);
            } else {
                return buildError(decryptErrorCode, decryptErrorMsg);
            }
        } else {
            return buildError(serverErrorCode, serverErrorMsg);
        }
    }
}
