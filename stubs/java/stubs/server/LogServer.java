package stubs.server;

import com.example.punch.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Stand-in for the analytics log server (hosts log.example and upload.example), which can't be had.
 * <ul>
 * <li>POST /user/log/getKey {"appId": 3DES(appId, staticKey)}: makes a new dynamic key for that
 * appId and answers {"dynSecret": 3DES(dynamicKey, staticKey)}.</li>
 * <li>POST /user/log/uploadPoint {"appId", "logTime", "pointLog": 3DES(point JSON, dynamicKey)}:
 * decrypts the point with the appId's dynamic key and keeps it; answers {"code": "0"}, "1" when
 * the appId has no key or the point does not decrypt with it, "4" when the point is no JSON object.</li>
 * <li>POST /cuuser/log/uploadPoint (upload.example): keeps the crash-log JSON as sent.</li>
 * </ul>
 * 3DES is DESede/ECB/PKCS5Padding with the UTF-8 bytes of the key text as key, in Base64. The static
 * key is read from the native library stand-in, as the app reads it.
 */
public class LogServer implements HttpHandler {

    private static final List<JSONObject> points = new ArrayList<>();
    private static final List<JSONObject> crashLogs = new ArrayList<>();

    private static final String KEY_CHARACTERS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final Map<String, String> dynamicKeys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The decrypted points received so far, oldest first. */
    public static List<JSONObject> points() {
        synchronized (points) {
            return new ArrayList<>(points);
        }
    }

    /** Drops every dynamic key, as the server does when they expire: the next upload answers "1". */
    public static void forgetKeys() {
        dynamicKeys.clear();
    }

    /** The crash-log bodies received so far, oldest first. */
    public static List<JSONObject> crashLogs() {
        synchronized (crashLogs) {
            return new ArrayList<>(crashLogs);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/user/log/getKey")) {
                answer.put("dynSecret", getKey(body.getString("appId")));
            } else if (path.equals("/user/log/uploadPoint")) {
                answer.put("code", uploadPoint(body.getString("appId"), body.getString("pointLog")));
            } else if (path.equals("/cuuser/log/uploadPoint")) {
                synchronized (crashLogs) {
                    crashLogs.add(body);
                }
                answer.put("code", "0");
            } else {
                status = 404;
            }
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            status = 400;
        }
        StubServer.send(exchange, status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String getKey(String cipherAppId) throws GeneralSecurityException {
        String staticKey = EncryptUtils.getStaticKey();
        decrypt(cipherAppId, staticKey);
        StringBuilder dynamicKey = new StringBuilder();
        for (int i = 0; i < 24; i++) {
            dynamicKey.append(KEY_CHARACTERS.charAt(random.nextInt(KEY_CHARACTERS.length())));
        }
        dynamicKeys.put(cipherAppId, dynamicKey.toString());
        return encrypt(dynamicKey.toString(), staticKey);
    }

    private String uploadPoint(String cipherAppId, String pointLog) {
        String dynamicKey = dynamicKeys.get(cipherAppId);
        String point;
        try {
            point = decrypt(pointLog, dynamicKey);
        } catch (GeneralSecurityException | RuntimeException e) {
            return "1";
        }
        try {
            JSONObject pointJson = new JSONObject(point);
            synchronized (points) {
                points.add(pointJson);
            }
            return "0";
        } catch (JSONException e) {
            return "4";
        }
    }

    private static String encrypt(String text, String key) throws GeneralSecurityException {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static String decrypt(String text, String key) throws GeneralSecurityException {
        byte[] bytes = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(text));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        DESedeKeySpec keySpec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(keySpec));
        return cipher;
    }
}
