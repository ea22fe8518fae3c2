package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the carrier's one-key login gateway (host opencloud.wostore.cn), which can't be had.
 * <ul>
 * <li>GET /openapi/netauth/prefetch?appId&business&msisdn: the number prefetch of
 * sdk.core.NumberPrefetcher. The real gateway knows the SIM's number from the mobile network; here the
 * client sends it as msisdn. Issues an access code for that number through the account server's
 * stand-in ({@link AccountServer#carrierToken}, which /cuauth/oneKeyLogin accepts once) and answers
 * {"resultCode": 0, "resultMsg", "resultData": {"accessCode", "mobile" (masked), "expires"
 * (EXPIRES_SECONDS)}, "operatorType": "CU"/"CT"/"CM" by the number's prefix}; resultCode 10003
 * without a number, 10004 without an appId.</li>
 * </ul>
 */
public class CarrierServer implements HttpHandler {
    static final long EXPIRES_SECONDS = 600;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            if (exchange.getRequestURI().getPath().equals("/openapi/netauth/prefetch")) {
                prefetch(query(exchange.getRequestURI().getRawQuery()), answer);
            } else {
                status = 404;
                answer.put("resultCode", 404).put("resultMsg", "not found");
            }
        } catch (JSONException e) {
            status = 500;
        }
        StubServer.send(exchange, status, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void prefetch(Map<String, String> params, JSONObject answer) throws JSONException {
        String mobile = params.getOrDefault("msisdn", "").replaceAll("[^0-9]", "");
        if (mobile.startsWith("86") && mobile.length() == 13) {
            mobile = mobile.substring(2);
        }
        if (params.getOrDefault("appId", "").isEmpty()) {
            answer.put("resultCode", 10004).put("resultMsg", "appId无效");
            return;
        }
        if (mobile.length() != 11) {
            answer.put("resultCode", 10003).put("resultMsg", "未获取到本机号码");
            return;
        }
        String accessCode = AccountServer.carrierToken(mobile);
        answer.put("resultCode", 0).put("resultMsg", "获取成功");
        answer.put("resultData", new JSONObject()
                .put("accessCode", accessCode)
                .put("mobile", mobile.substring(0, 3) + "****" + mobile.substring(7))
                .put("expires", EXPIRES_SECONDS));
        answer.put("operatorType", operatorOf(mobile));
    }

    /**
     * "CU" (China Unicom) or "CT" (China Telecom) by the number's first three digits; "CM" (China
     * Mobile) otherwise.
     */
    static String operatorOf(String mobile) {
        String prefix = mobile.substring(0, 3);
        if ("130 131 132 145 155 156 166 175 176 185 186 196".contains(prefix)) {
            return "CU";
        }
        if ("133 149 153 173 177 180 181 189 190 191 193 199".contains(prefix)) {
            return "CT";
        }
        return "CM";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
