/*
 * Serves every request from one handler: crash reports are stored as plain JSON, while other paths
 * are looked up in a route table, checked for HTTP method, key header and signature headers,
 * decrypted, answered by a route under the class lock and encrypted again into the outer answer.
 * All state lives in static collections shared by every handler instance and by the static test
 * methods, which all synchronize on the class; reset, which also runs once when the class loads,
 * empties them, refills fifty free numbers, and restores the default version and a 30-minute
 * cool-down. addUser must come before setIdentity, addSubNumber, subNumbers or orders for that
 * number, since those read the user without a null check. A number moves from the free pool into a
 * user's reservation, keyed by requestCode, and createMinor turns that reservation into a sub
 * number and an order. A cancellation stamps lastCancelTime, and checkCustomer and createMinor
 * then refuse until delayTime minutes have passed.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app backend (hosts api.example and service.example, paths under
 * /service/encrypt, /carrier/encrypt, /v3/v2 and /api3/v2): users with their main number, identity
 * on file and up to four sub numbers, a pool of free numbers to query and reserve, orders, blacklists,
 * power schedules, call records and the cool-down after a cancellation, all held in memory. It speaks
 * ApiRequest's transport: the body is DES/CBC/PKCS5Padding cipher text (key and IV = the 8-char
 * header "code", Base64), the answer {"code":"0","value":"<inner JSON, encrypted the same way>"};
 * crash.do is plain JSON both ways. Headers are checked as ApiRequest makes them: validmsg2 =
 * MD5 hex (upper case) of "SALT_PLACEHOLDER" + ts + key, else outer code "2"; on signed calls validmsg
 * = MD5 hex of ts + caller's number + an access token registered for that caller, else inner code -1
 * ("log in again"). OCR and the face comparison answer from the identity on file.
 */
public class AppBackend implements HttpHandler {
    private interface Route {
        JSONObject answer(JSONObject request) throws JSONException;
    }

    private static final class Sub {
        final String seqNo;
        final String minor;
        String curStatus = "1";
        final List<String> blacklist = new ArrayList<>();
        // Rows "<days>,<HHmmHHmm>" with status "0"/"1": one for work days, one for rest days.
        final String[][] schedule = {{"1:2:3:4:5,08002000", "0"}, {"6:7,08002000", "0"}};
        final List<JSONObject> calls = new ArrayList<>();

        Sub(String seqNo, String minor) {
            this.seqNo = seqNo;
            this.minor = minor;
        }
    }

    private static final class User {
        final String mainNumber;
        String uid;
        String name, citizenId, nation, address, agency, validDateBegin, validDateEnd;
        final TreeMap<String, Sub> subs = new TreeMap<>();
        final Map<String, String> reservations = new HashMap<>();
        final JSONArray orders = new JSONArray();
        long lastCancelTime;
        String queryDay = "";
        int queriesToday;

        User(String mainNumber) {
            this.mainNumber = mainNumber;
        }

        Sub sub(String minor) {
            for (Sub sub : subs.values()) {
                if (sub.minor.equals(minor)) {
                    return sub;
                }
            }
            return null;
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final List<String> RTN_ROUTES = Arrays.asList("/service/encrypt/ocrInfoV4.do",
            "/carrier/encrypt/identityCompareV4.do", "/service/encrypt/createMinorV4.do");
    private static final Map<String, User> USERS = new HashMap<>();
    private static final Map<String, String> TOKENS = new HashMap<>();
    private static final TreeSet<String> FREE_NUMBERS = new TreeSet<>();
    private static final Map<String, String> RESERVED = new HashMap<>();
    private static final List<JSONObject> CRASHES = new ArrayList<>();
    private static JSONObject version;
    private static int delayTime;
    private static int callCounter;
    private static int orderCounter;

    static {
        ROUTES.put("/service/encrypt/getMinorsV4.do", AppBackend::getMinors);
        ROUTES.put("/service/encrypt/getVersionV4.do", AppBackend::getVersion);
        ROUTES.put("/service/encrypt/qryNumsV4.do", AppBackend::queryNumbers);
        ROUTES.put("/carrier/encrypt/selectNumV4.do", AppBackend::selectNumber);
        ROUTES.put("/service/encrypt/ocrInfoV4.do", AppBackend::ocrInfo);
        ROUTES.put("/carrier/encrypt/identityCompareV4.do", AppBackend::compareIdentity);
        ROUTES.put("/service/encrypt/custCheckV4.do", AppBackend::checkCustomer);
        ROUTES.put("/service/encrypt/createMinorV4.do", AppBackend::createMinor);
        ROUTES.put("/service/encrypt/cannelUserV4.do", AppBackend::cancelUser);
        ROUTES.put("/v3/v2/getCallRecord", AppBackend::getCallRecord);
        ROUTES.put("/v3/v2/getMinorCyclePowerOnOff", AppBackend::getCyclePower);
        ROUTES.put("/v3/v2/getBlackList", AppBackend::getBlackList);
        ROUTES.put("/api3/v2/setMinorPowerOnOff", AppBackend::setPower);
        ROUTES.put("/api3/v2/setMinorCyclePowerOnOff", AppBackend::setCyclePower);
        ROUTES.put("/api3/v2/setBlackList", AppBackend::setBlackList);
        reset();
    }

    // ---- static API for tests and other stand-ins ----

    /** Clears every user, order and crash report and refills the number pool. */
    public static synchronized void reset() {
        USERS.clear();
        TOKENS.clear();
        FREE_NUMBERS.clear();
        RESERVED.clear();
        CRASHES.clear();
        for (int i = 0; i < 50; i++) {
            FREE_NUMBERS.add(String.format("1709000%04d", i));
        }
        delayTime = 30;
        setVersion("1", "1.0.0", "1.0.0");
    }

    /** Registers accessToken for the user with mainNumber, creating the user when new. */
    public static synchronized void addUser(String accessToken, String mainNumber, String uid) {
        User user = USERS.get(mainNumber);
        if (user == null) {
            user = new User(mainNumber);
            USERS.put(mainNumber, user);
        }
        user.uid = uid;
        TOKENS.put(accessToken, mainNumber);
    }

    /** Puts the identity card of the user with mainNumber on file (validity "yyyyMMdd" or "长期"). */
    public static synchronized void setIdentity(String mainNumber, String name, String citizenId, String nation,
                                                String address, String agency, String validDateBegin, String validDateEnd) {
        User user = USERS.get(mainNumber);
        user.name = name;
        user.citizenId = citizenId;
        user.nation = nation;
        user.address = address;
        user.agency = agency;
        user.validDateBegin = validDateBegin;
        user.validDateEnd = validDateEnd;
    }

    /** Gives the user a sub number (switched on) and returns its seqNo, or null when all four are taken. */
    public static synchronized String addSubNumber(String mainNumber, String minor) {
        User user = USERS.get(mainNumber);
        for (int seq = 1; seq <= 4; seq++) {
            String seqNo = String.valueOf(seq);
            if (!user.subs.containsKey(seqNo)) {
                user.subs.put(seqNo, new Sub(seqNo, minor));
                FREE_NUMBERS.remove(minor);
                return seqNo;
            }
        }
        return null;
    }

    /** The user's sub numbers as getMinorsV4 lists them: [{seqNo, minor, curStatus}]. */
    public static synchronized JSONArray subNumbers(String mainNumber) {
        JSONArray data = new JSONArray();
        for (Sub sub : USERS.get(mainNumber).subs.values()) {
            JSONObject item = new JSONObject();
            try {
                item.put("seqNo", sub.seqNo).put("minor", sub.minor).put("curStatus", sub.curStatus);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.put(item);
        }
        return data;
    }

    public static synchronized void addToBlacklist(String minor, String number) {
        findSub(minor).blacklist.add(number);
    }

    public static synchronized List<String> blacklist(String minor) {
        return new ArrayList<>(findSub(minor).blacklist);
    }

    /** The power schedule of a sub number as rows "<days>,<HHmmHHmm>,<status>". */
    public static synchronized List<String> schedule(String minor) {
        List<String> rows = new ArrayList<>();
        for (String[] row : findSub(minor).schedule) {
            rows.add(row[0] + "," + row[1]);
        }
        return rows;
    }

    /** Logs a call on a sub number; startTime "yyyy-MM-dd HH:mm:ss". */
    public static synchronized void addCallRecord(String minor, String callType, String otherMdn, String startTime) {
        JSONObject call = new JSONObject();
        try {
            call.put("callType", callType).put("otherMdn", otherMdn).put("subMdn", minor)
                    .put("startTime", startTime).put("callID", "C" + (++callCounter));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        findSub(minor).calls.add(call);
    }

    public static synchronized void addFreeNumbers(String... numbers) {
        for (String number : numbers) {
            FREE_NUMBERS.add(number);
        }
    }

    public static synchronized List<String> freeNumbers() {
        return new ArrayList<>(FREE_NUMBERS);
    }

    /** Orders and cancellations of the user, oldest first. */
    public static synchronized JSONArray orders(String mainNumber) {
        return USERS.get(mainNumber).orders;
    }

    public static synchronized List<JSONObject> crashReports() {
        return new ArrayList<>(CRASHES);
    }

    /** The newest release and the oldest one still allowed (both "x.y.z"). */
    public static synchronized void setVersion(String versionCode, String versionName, String forceVersionName) {
        try {
            version = new JSONObject()
                    .put("versioncode", versionCode)
                    .put("versionname", versionName)
                    .put("apkurl", "https://app.example/wxh-" + versionName + ".apk")
                    .put("force", versionName.equals(forceVersionName) ? "1" : "0")
                    .put("forceversionname", forceVersionName)
                    .put("notifyurl", "https://app.example/notify.html")
                    .put("notifyurlcode", versionCode)
                    .put("qryIntervalTime", 5)
                    .put("qryNumInDay", 10)
                    .put("actionUrl", "https://app.example/action.html?mdn=")
                    .put("actionImage", "https://app.example/action.png")
                    .put("actionTag", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the version answer offers the action banner (actionTag "1", its image on app.example). */
    public static synchronized void setActionBanner(boolean offered) {
        try {
            version.put("actionTag", offered ? "1" : "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Minutes after a cancellation during which no new sub number may be applied for. */
    public static synchronized void setDelayTime(int minutes) {
        delayTime = minutes;
    }

    private static Sub findSub(String minor) {
        for (User user : USERS.values()) {
            Sub sub = user.sub(minor);
            if (sub != null) {
                return sub;
            }
        }
        throw new IllegalArgumentException("no sub number " + minor);
    }

    // ---- transport ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/service/encrypt/crash.do") && method.equals("POST")) {
            try {
                JSONObject report = new JSONObject(body);
                synchronized (AppBackend.class) {
                    CRASHES.add(report);
                }
                send(exchange, 200, "{\"code\":0}");
            } catch (JSONException e) {
                send(exchange, 400, "{\"code\":1}");
            }
            return;
        }
        Route route = ROUTES.get(path);
        if (route == null) {
            send(exchange, 404, "no such path: " + path);
            return;
        }
        boolean get = path.endsWith("/getVersionV4.do");
        if (!method.equals(get ? "GET" : "POST")) {
            send(exchange, 405, "method not allowed: " + method);
            return;
        }
        String key = exchange.getRequestHeaders().getFirst("code");
        if (key == null || key.getBytes(StandardCharsets.UTF_8).length != 8) {
            send(exchange, 400, "header code must hold an 8-byte key");
            return;
        }
        String ts = exchange.getRequestHeaders().getFirst("ts");
        String validmsg = exchange.getRequestHeaders().getFirst("validmsg");
        boolean signed = !get && !path.endsWith("/getMinorsV4.do");
        JSONObject outer = new JSONObject();
        try {
            // The gateway checks validmsg2 = MD5 hex (upper case) of salt + ts + key, and that signed
            // calls carry validmsg; the service then checks validmsg against the caller's tokens.
            if (!get && (ts == null || (signed && validmsg == null) || !md5("SALT_PLACEHOLDER" + ts + key).toUpperCase()
                    .equals(exchange.getRequestHeaders().getFirst("validmsg2")))) {
                outer.put("code", "2").put("err", "signature headers missing or wrong");
            } else {
                JSONObject request = get ? new JSONObject() : new JSONObject(crypt(Cipher.DECRYPT_MODE, body, key));
                JSONObject answer;
                synchronized (AppBackend.class) {
                    if (signed && !signedByUser(request, ts, validmsg)) {
                        answer = result(RTN_ROUTES.contains(path) ? "rtn" : "code", -1, "验证码错误，请重新登录");
                    } else {
                        answer = route.answer(request);
                    }
                }
                outer.put("code", "0").put("value", crypt(Cipher.ENCRYPT_MODE, answer.toString(), key));
            }
        } catch (GeneralSecurityException | JSONException | IllegalArgumentException e) {
            try {
                outer = new JSONObject().put("code", "1").put("err", String.valueOf(e));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        send(exchange, 200, outer.toString());
    }

    private static String crypt(int mode, String text, String key) throws GeneralSecurityException {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        StubServer.send(exchange, status, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- inner answers ----

    private static JSONObject result(String field, int code, String err) throws JSONException {
        return new JSONObject().put(field, code).put("err", err);
    }

    /** The caller of a signed request: phoneNo for OCR and the face comparison, userMdn elsewhere. */
    private static User user(JSONObject request) {
        return USERS.get(request.has("phoneNo") ? request.optString("phoneNo") : request.optString("userMdn"));
    }

    /** validmsg = MD5 hex of ts + caller's number + one of the access tokens issued to that caller. */
    private static boolean signedByUser(JSONObject request, String ts, String validmsg) {
        User user = user(request);
        if (user != null) {
            for (Map.Entry<String, String> token : TOKENS.entrySet()) {
                if (token.getValue().equals(user.mainNumber) && md5(ts + user.mainNumber + token.getKey()).equals(validmsg)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean coolingDown(User user) {
        return System.currentTimeMillis() < user.lastCancelTime + delayTime * 60_000L;
    }

    private static JSONObject getMinors(JSONObject request) throws JSONException {
        String mainNumber = TOKENS.get(request.optString("accessToken"));
        if (mainNumber == null) {
            return result("code", 1, "登录已失效，请重新登录");
        }
        User user = USERS.get(mainNumber);
        return result("code", 0, "").put("userMdn", user.mainNumber).put("uid", user.uid)
                .put("data", subNumbers(mainNumber));
    }

    private static JSONObject getVersion(JSONObject request) throws JSONException {
        return result("code", 0, "").put("data", new JSONObject(version.toString()));
    }

    private static JSONObject queryNumbers(JSONObject request) throws JSONException {
        User user = user(request);
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (!today.equals(user.queryDay)) {
            user.queryDay = today;
            user.queriesToday = 0;
        }
        if (user.queriesToday >= version.getInt("qryNumInDay")) {
            return result("code", 1, "今日查询次数已用完，请明天再试");
        }
        user.queriesToday++;
        String filter = request.optString("number");
        StringBuilder numbers = new StringBuilder();
        int found = 0;
        for (Iterator<String> it = FREE_NUMBERS.iterator(); it.hasNext() && found < 10; ) {
            String number = it.next();
            if (number.contains(filter)) {
                numbers.append(found++ == 0 ? "" : ",").append(number);
            }
        }
        if (found == 0) {
            return result("code", 1, "没有符合条件的号码，请换个号码再试").put("numOfQry", user.queriesToday);
        }
        return result("code", 0, "").put("serialNumbers", numbers.toString()).put("numOfQry", user.queriesToday);
    }

    private static JSONObject selectNumber(JSONObject request) throws JSONException {
        User user = user(request);
        String requestCode = request.optString("requestCode");
        String number = request.optString("subMdn");
        if (number.equals(user.reservations.get(requestCode))) {
            return result("code", 0, "");
        }
        if (!FREE_NUMBERS.remove(number)) {
            return result("code", 1, "该号码已被占用，请重新选择");
        }
        String previous = user.reservations.put(requestCode, number);
        if (previous != null) {
            RESERVED.remove(previous);
            FREE_NUMBERS.add(previous);
        }
        RESERVED.put(number, user.mainNumber);
        return result("code", 0, "");
    }

    private static JSONObject ocrInfo(JSONObject request) throws JSONException {
        User user = user(request);
        int cardType = request.optInt("cardType");
        if (user.citizenId == null || request.optString("photoInfo").isEmpty() || (cardType != 1 && cardType != 2)) {
            return result("rtn", 1, "身份证识别失败，请重新拍摄");
        }
        JSONObject card = new JSONObject();
        if (cardType == 1) {
            String id = user.citizenId;
            card.put("name", user.name)
                    .put("gender", id.length() == 18 && (id.charAt(16) - '0') % 2 == 0 ? "女" : "男")
                    .put("nation", user.nation)
                    .put("birthday", id.length() == 18 ? id.substring(6, 14) : "")
                    .put("address", user.address)
                    .put("citizen_id", id);
        } else {
            card.put("valid_date_begin", user.validDateBegin)
                    .put("valid_date_end", user.validDateEnd)
                    .put("agency", user.agency);
        }
        return result("rtn", 0, "").put("idcard_ocr_result", card);
    }

    private static JSONObject compareIdentity(JSONObject request) throws JSONException {
        User user = user(request);
        if (request.optString("querypackage").isEmpty()) {
            return result("rtn", 1, "活体认证未成功，请重新拍摄");
        }
        if (user.citizenId == null || !user.citizenId.equals(request.optString("citizen_id"))
                || !user.name.equals(request.optString("name"))) {
            return result("rtn", 2, "身份信息与机主不一致");
        }
        return result("rtn", 0, "");
    }

    /** actionType 1: choose a number first; 3: a number is already reserved, go on with the ID card. */
    private static JSONObject checkCustomer(JSONObject request) throws JSONException {
        User user = user(request);
        if (coolingDown(user)) {
            return result("code", 1, "尊敬的用户，您好:您的操作频率过快，请稍后重试");
        }
        if (user.subs.size() >= 4) {
            return result("code", 1, "您的小号数量已达上限");
        }
        JSONObject answer = result("code", 0, "").put("actionType", 1)
                .put("certNum", user.citizenId).put("certName", user.name);
        if (!user.reservations.isEmpty()) {
            String number = user.reservations.values().iterator().next();
            user.reservations.clear();
            user.reservations.put(request.optString("requestCode"), number);
            answer.put("actionType", 3).put("subMdn", number);
        }
        return answer;
    }

    private static JSONObject createMinor(JSONObject request) throws JSONException {
        User user = user(request);
        String requestCode = request.optString("requestCode");
        String number = user.reservations.get(requestCode);
        if (number == null) {
            return result("rtn", 1, "请先选择号码");
        }
        if (coolingDown(user)) {
            return result("rtn", 2, "尊敬的用户，您好:您的操作频率过快，请稍后重试");
        }
        if (request.has("certNum") && user.citizenId != null && !user.citizenId.equals(request.getString("certNum"))) {
            return result("rtn", 3, "证件信息与机主不一致");
        }
        String seqNo = addSubNumber(user.mainNumber, number);
        if (seqNo == null) {
            return result("rtn", 4, "您的小号数量已达上限");
        }
        user.reservations.remove(requestCode);
        RESERVED.remove(number);
        String orderId = "O" + (++orderCounter);
        user.orders.put(new JSONObject().put("type", "order").put("orderId", orderId).put("minor", number)
                .put("requestCode", requestCode).put("productCode", request.optString("productCode"))
                .put("recomPersonId", request.optString("recomPersonId")).put("method", request.optInt("method")));
        return result("rtn", 0, "").put("orderId", orderId).put("minor", number).put("seqNo", seqNo);
    }

    private static JSONObject cancelUser(JSONObject request) throws JSONException {
        User user = user(request);
        Sub sub = user.sub(request.optString("minor"));
        if (sub == null) {
            return result("code", 1, "该小号不存在");
        }
        user.subs.remove(sub.seqNo);
        user.lastCancelTime = System.currentTimeMillis();
        user.orders.put(new JSONObject().put("type", "cancel").put("minor", sub.minor)
                .put("reason", request.optString("reason")).put("memo", request.optString("memo")));
        return result("code", 0, "").put("delaytime", delayTime);
    }

    private static JSONObject getCallRecord(JSONObject request) throws JSONException {
        User user = user(request);
        String since = request.optString("lastRequestTs", "1970-01-01 00:00:00");
        JSONArray data = new JSONArray();
        for (String minor : request.optString("subMdn").split(",")) {
            Sub sub = user.sub(minor);
            if (sub != null) {
                for (JSONObject call : sub.calls) {
                    if (call.getString("startTime").compareTo(since) > 0) {
                        data.put(call);
                    }
                }
            }
        }
        return result("code", 0, "").put("data", data);
    }

    private static JSONObject getCyclePower(JSONObject request) throws JSONException {
        User user = user(request);
        Sub sub = user.sub(request.optString("subMdn"));
        if (sub == null) {
            return result("code", 1, "该小号不存在");
        }
        JSONArray data = new JSONArray();
        for (String[] row : sub.schedule) {
            data.put(new JSONObject().put("timeID", row[0]).put("timeIDStatus", row[1]));
        }
        return result("code", 0, "").put("data", data);
    }

    private static JSONObject setCyclePower(JSONObject request) throws JSONException {
        User user = user(request);
        Sub sub = user.sub(request.optString("subMdn"));
        String timeID = request.optString("timeID");
        String setType = request.optString("setType");
        if (sub == null || !timeID.matches("[1-7](:[1-7])*,([01]\\d|2[0-4])[0-5]\\d([01]\\d|2[0-4])[0-5]\\d")
                || !(setType.equals("0") || setType.equals("1"))) {
            return result("code", 1, "设置失败，请检查参数");
        }
        // Rows are told apart by their first day: 1 to 5 is the work-day row, 6 and 7 the rest-day row.
        String[] row = sub.schedule[timeID.charAt(0) < '6' ? 0 : 1];
        row[0] = timeID;
        row[1] = setType;
        return result("code", 0, "");
    }

    private static JSONObject getBlackList(JSONObject request) throws JSONException {
        User user = user(request);
        Sub sub = user.sub(request.optString("subMdn"));
        if (sub == null) {
            return result("code", 1, "该小号不存在");
        }
        return result("code", 0, "").put("data", new JSONArray(sub.blacklist));
    }

    private static JSONObject setPower(JSONObject request) throws JSONException {
        User user = user(request);
        Sub sub = user.sub(request.optString("subMdn"));
        String setType = request.optString("setType");
        if (sub == null || !(setType.equals("0") || setType.equals("1"))) {
            return result("code", 1, "设置失败，请检查参数");
        }
        sub.curStatus = setType;
        return result("code", 0, "");
    }

    private static JSONObject setBlackList(JSONObject request) throws JSONException {
        User user = user(request);
        Sub sub = user.sub(request.optString("subMdn"));
        String number = request.optString("list");
        if (sub == null || number.isEmpty()) {
            return result("code", 1, "设置失败，请检查参数");
        }
        if (request.optString("setType").equals("0")) {
            if (!sub.blacklist.contains(number)) {
                sub.blacklist.add(number);
            }
        } else if (request.optString("setType").equals("1")) {
            if (!sub.blacklist.remove(number)) {
                return result("code", 2, "该号码不在黑名单中");
            }
        } else {
            return result("code", 1, "设置失败，请检查参数");
        }
        return result("code", 0, "");
    }
}
