/*
 * Stand-in for the account server of the account SDK (cn.wo.account.UnicomAccount), which can't be
 * had: hosts account.bol.wo.cn and account.service.example (paths under /cuuser) and
 * cloud.service.example (/account/getJyMobile). It keeps users (mobile, password, nickname, uid,
 * head icon, e-mail, user name, third-party identities), the access/refresh tokens it issues and
 * refreshes, the SMS and e-mail codes it "sends", captcha images, feedback, uploads and crash logs,
 * all in memory. Parameters come in the query string (also for POST), JSON bodies where the SDK sends
 * one; fields the SDK encrypts with crypto.RsaEncryptor are decrypted with the private key held here.
 * Answers are {code, msg, data} with 200 for success. It also plays the carrier's number lookup:
 * /unity/accessToken gives an operator URL on this stand-in (/operator/getMobile) that answers for
 * the cellular number set by a test, and /unity/decryptData turns that into the mobile and a carrier
 * token that /cuauth/oneKeyLogin accepts. Tokens issued for a user with a mobile are registered with
 * the app backend stand-in, so the app's backend calls find the same user.
 * Tests read the codes it sends and set its switches through the static methods below.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountServer implements HttpHandler {

    /** The private half of the key in crypto.RsaEncryptor: PKCS#8, Base64. A stand-in's test key. */
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBALKTlZ9tYa2a2OJh"
            + "vfnX9W4aGlgDu9IO58GF0l+IvYvgdicFVjDBBzFtC6bw3jrM1zx4zmRsAqlno/GebFaNvtFJA8Ate8/rWly1Ap2RlvH5H5Oi"
            + "SiNVWIzWMAU177/t2ewRt7ksyMZEcJtScMQFl4RUxm2zZTdojxw78oBegZwjAgMBAAECgYBcd30fS1UrvqWVO0VSrJeCRnPj"
            + "pTNJBrzMgU24eCal2jlz5RiHMDxYRH2nGMwJqG2++1Lrvt31+Bt1DjJM8yKdf1Q2Cnn0r5MIknA7dbkoZnw5H5ZdW18t/c5Y"
            + "L9TITFCaPZdns5XnzpRNtCUnYzo5/CYdBVZZN65dMVAI6eVsaQJBAO0VC2iq1T3AbKZoDFauSuJ6FSlDINVUDc+pRIV2HZOQ"
            + "Tp+atfpkk5ntyQsiDF5Hg8JF29QhHDkAU3660O8LEoUCQQDA02zB+tik1maDqbVjVs6Ln7205D2bpYYtWhnNp6h8LsjzF8o5"
            + "0zXDTohvpTvNtqonorJj5DJ++Y99zWYE8viHAkBWUHca4DdKiCgGXZNAa6wv0CqsHxhxEm0E0ad0v4/9DWjSisz+IGfsfrnX"
            + "J8pA+OBrdmuWS4eu6QN8/B7dKLbRAkBnZjhwwJnBsrKgMbXxwg/Z8VviD24184nC8gjaLeh8Rv481On9HhQ7WfZxn/I0upn9"
            + "zRHJ3Qly61IVzLnDN6MrAkAVVz4E/2wYNLwcQGQqZ0OyLboRsAXpSKKCSdPVe5PWLrRO9/1qqPeM1D+bhVLlp75QiCEiQ/WJ"
            + "GKazXC26zyDC";

    /**
     * The static key of the get-number log (getKey): what the native stand-in UnicomPunch gives the
     * app through EncryptUtils.getStaticKey(). AES/ECB/PKCS5Padding, key = its UTF-8 bytes, Base64.
     */
    private static final String STATIC_KEY = "UnicomPunchStandInKey24b";

    private static final String LOGO_URL = "https://account.bol.wo.cn/cuuser/static/logo.png";

    /** 3x5 dot pictures of the digits 0-9 for the captcha image, row by row. */
    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111",
            "111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
            "111101111101111", "111101111001111"};

    private interface Route {
        JSONObject answer(Request request) throws Exception;
    }

    /** An error answer {code, msg} thrown from a route. */
    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class User {
        final String uid;
        String mobile = "", email = "", userName = "", password = "", headIco = "", signature = "";
        String nickName, channel, registerWay;
        final Set<String> identities = new HashSet<>(); // "wechat:<code>", "qq:<openid>", "weibo:<uid>"
        final List<JSONObject> pointRecords = new ArrayList<>(); // newest first
        int integral, experience;

        User(String uid, String registerWay, String channel) {
            this.uid = uid;
            this.registerWay = registerWay;
            this.channel = channel;
            this.nickName = "用户" + uid.substring(uid.length() - 4);
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("uid", uid).put("mobile", mobile).put("nickName", nickName)
                    .put("userName", userName).put("email", email).put("headIco", headIco).put("channel", channel)
                    .put("registerWay", registerWay).put("signature", signature);
        }
    }

    private static final class Token {
        final String access, refresh, uid;
        final long accessExpiry, refreshExpiry;

        Token(String access, String refresh, String uid, long accessExpiry, long refreshExpiry) {
            this.access = access;
            this.refresh = refresh;
            this.uid = uid;
            this.accessExpiry = accessExpiry;
            this.refreshExpiry = refreshExpiry;
        }
    }

    private static final class Request {
        final String host, path, contentType;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "account.bol.wo.cn" : hostHeader.replaceAll(":.*", "");
            path = exchange.getRequestURI().getPath();
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int at = pair.indexOf('=');
                    String key = at < 0 ? pair : pair.substring(0, at);
                    query.put(URLDecoder.decode(key, "UTF-8"), at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
            body = exchange.getRequestBody().readAllBytes();
        }

        String optParam(String name) {
            String value = query.get(name);
            return value == null ? "" : value;
        }

        String param(String name) throws Failure {
            return required(query.get(name), name);
        }

        /** A query parameter the SDK sends RSA-encrypted, in clear. */
        String rsa(String name) throws Failure {
            return decrypt(param(name));
        }

        JSONObject json() throws Failure {
            try {
                return new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new Failure(400, "请求体不是JSON");
            }
        }
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<String, User> USERS = new LinkedHashMap<>();          // uid → user
    private static final Map<String, Token> TOKENS = new HashMap<>();             // access token → token
    private static final Map<String, String> SMS_CODES = new HashMap<>();         // mobile → code
    private static final Map<String, String> EMAIL_CODES = new HashMap<>();       // e-mail → code
    private static final Map<String, String> CAPTCHAS = new HashMap<>();          // randomStr → code
    private static final Map<String, String> BIND_TICKETS = new HashMap<>();      // randomStr → uid
    private static final Set<String> OPERATOR_TICKETS = new HashSet<>();
    private static final Map<String, String> OPERATOR_DATA = new HashMap<>();     // opaque data → mobile
    private static final Map<String, String> CARRIER_TOKENS = new HashMap<>();    // carrier token → mobile
    private static final Map<String, String> DYNAMIC_SECRETS = new HashMap<>();   // appId cipher → secret
    private static final List<byte[]> FILES = new ArrayList<>();
    private static final List<JSONObject> FEEDBACKS = new ArrayList<>();
    private static final List<JSONObject> CRASH_LOGS = new ArrayList<>();
    private static final List<JSONObject> NUMBER_RESULTS = new ArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static JSONObject loginInfo, feedbackConfig;
    private static String cellularNumber, lastCaptcha;
    private static long accessSeconds, refreshSeconds;
    private static boolean sliderRequired, imageCodeRequired;
    private static int nextUid;

    static {
        ROUTES.put("/cuuser/client/getLoginInfo", r -> ok(loginInfo));
        ROUTES.put("/cuuser/cuauth/sendSmsCode", AccountServer::sendSmsCode);
        ROUTES.put("/cuuser/cuauth/showVerificationCode", r -> {
            decrypt(required(r.json().optString("mobile"), "mobile"));
            return ok(new JSONObject().put("required", sliderRequired));
        });
        ROUTES.put("/cuuser/cuauth/smslogin", r -> {
            String mobile = r.rsa("mobile");
            checkCode(SMS_CODES, mobile, r.rsa("code"));
            return ok(loginData(userWithMobile(mobile)));
        });
        ROUTES.put("/cuuser/cuauth/oneKeyLogin", r -> {
            String mobile = CARRIER_TOKENS.remove(r.param("accessToken"));
            if (mobile == null) {
                throw new Failure(400, "一键登录凭证无效");
            }
            return ok(loginData(userWithMobile(mobile)));
        });
        ROUTES.put("/cuuser/cuauth/accountLogin", r -> {
            User user = findUser(r.rsa("username"));
            if (user == null || user.password.isEmpty() || !user.password.equals(r.rsa("password"))) {
                throw new Failure(400, "账号或密码错误");
            }
            return ok(thirdData(user));
        });
        ROUTES.put("/cuuser/cuauth/visitorLogin", r -> {
            User guest = newUser("8", "guest");
            guest.nickName = "游客" + guest.uid.substring(guest.uid.length() - 4);
            return ok(loginData(guest));
        });
        ROUTES.put("/cuuser/cuauth/qqLogin", r -> {
            r.param("qqToken");
            return thirdLogin("qq", r.param("")); // the SDK sends the openid under an empty name
        });
        ROUTES.put("/cuuser/cuauth/weiboLogin", r -> {
            r.param("weiboToken");
            return thirdLogin("weibo", r.param("weiboUid"));
        });
        ROUTES.put("/cuuser/cuauth/wechatLogin", r -> thirdLogin("wechat", r.param("code")));
        ROUTES.put("/cuuser/cuauth/bindMobile", AccountServer::bindMobile);
        ROUTES.put("/cuuser/cuauth/bindMobileAfterLogin", AccountServer::bindMobileAfterLogin);
        ROUTES.put("/cuuser/cuauth/unbindThirdSource", r -> {
            User user = userFor(r.param("access_token"));
            String source = required(r.json().optString("source"), "source");
            user.identities.removeIf(identity -> identity.startsWith(source + ":"));
            return result(200, "解绑成功", null);
        });
        ROUTES.put("/cuuser/cuauth/token", AccountServer::refreshToken);
        ROUTES.put("/cuuser/cuauth/logout", r -> {
            TOKENS.remove(r.optParam("access_token"));
            TOKENS.values().removeIf(token -> token.refresh.equals(r.optParam("refreshToken")));
            return result(200, "成功退出登录", null);
        });
        ROUTES.put("/cuuser/user/getUserInfo", r -> ok(userFor(r.param("access_token")).toJson()));
        ROUTES.put("/cuuser/user/updateUserInfo", r -> {
            User user = userFor(r.param("access_token"));
            JSONObject json = r.json();
            user.nickName = json.optString("nickName", user.nickName);
            user.signature = json.optString("signature", user.signature);
            return result(200, "修改成功", null);
        });
        ROUTES.put("/cuuser/user/modifyPassword", AccountServer::modifyPassword);
        ROUTES.put("/cuuser/user/modifyHeadIco", r -> {
            User user = userFor(r.param("access_token"));
            user.headIco = store(r);
            return result(200, "头像修改成功", null);
        });
        ROUTES.put("/cuuser/cuauth/mobileRegister", r -> {
            String mobile = r.rsa("mobile");
            checkCode(SMS_CODES, mobile, r.rsa("code"));
            User user = registering(r, findUser(mobile), "1", "mobile");
            user.mobile = mobile;
            user.password = r.rsa("password");
            return result(200, "注册成功", null);
        });
        ROUTES.put("/cuuser/cuauth/emailRegister", r -> {
            String email = r.rsa("email");
            checkCode(EMAIL_CODES, email, r.rsa("code"));
            User user = registering(r, findUser(email), "2", "email");
            user.email = email;
            user.password = r.rsa("password");
            return result(200, "注册成功", null);
        });
        ROUTES.put("/cuuser/cuauth/usernameRegister", r -> {
            if (imageCodeRequired) {
                String expected = CAPTCHAS.remove(r.optParam("randomStr"));
                if (expected == null || !expected.equalsIgnoreCase(r.optParam("imageCode"))) {
                    throw new Failure(10037, "请输入正确的图形验证码");
                }
            }
            String userName = r.rsa("username");
            User user = registering(r, findUser(userName), "3", "username");
            user.userName = userName;
            user.password = r.rsa("password");
            return result(200, "注册成功", null);
        });
        ROUTES.put("/cuuser/cuauth/isNeedImageCode", r -> ok(new JSONObject().put("required", imageCodeRequired)));
        ROUTES.put("/cuuser/cuauth/sendEmailCode", r -> {
            String email = r.param("email");
            checkAccount(findUser(email), r.optParam("emailType"), "1", "2", "该邮箱已注册", "该邮箱未注册");
            EMAIL_CODES.put(email, digits(6));
            return result(200, "验证码已发送到邮箱", null);
        });
        ROUTES.put("/cuuser/cuauth/modifyPwdByMobile", r -> resetPassword(r, "mobile", SMS_CODES));
        ROUTES.put("/cuuser/cuauth/modifyPwdByEmail", r -> resetPassword(r, "email", EMAIL_CODES));
        ROUTES.put("/cuuser/feedback/queryFeedbackConfig", r -> ok(feedbackConfig));
        ROUTES.put("/cuuser/feedback/add", r -> {
            JSONObject feedback = r.json();
            required(feedback.optString("feedbackContent"), "feedbackContent");
            FEEDBACKS.add(feedback);
            return result(200, "提交成功", new JSONObject().put("feedbackId", FEEDBACKS.size()));
        });
        ROUTES.put("/cuuser/common/uploadPic", r -> result(200, "上传成功", store(r)));
        ROUTES.put("/cuuser/integral/getUserIntegral", r -> ok(new JSONObject().put("integral", userFor(r.param("access_token")).integral)));
        ROUTES.put("/cuuser/experience/getUserExperience",
                r -> ok(new JSONObject().put("experience", userFor(r.param("access_token")).experience)));
        ROUTES.put("/cuuser/integral/getUserIntegralList", r -> {
            List<JSONObject> records = userFor(r.param("access_token")).pointRecords;
            int pageNo = Math.max(1, r.json().optInt("pageNo", 1)), pageSize = Math.max(1, r.json().optInt("pageSize", 10));
            JSONArray page = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(records.size(), pageNo * pageSize); i++) {
                page.put(records.get(i));
            }
            return ok(new JSONObject().put("pageNo", pageNo).put("pageSize", pageSize).put("total", records.size()).put("list", page));
        });
        ROUTES.put("/cuuser/log/addCrashLog", r -> {
            CRASH_LOGS.add(r.json());
            return result(200, "成功", null);
        });
        ROUTES.put("/cuuser/log/getKey", r -> {
            String appId = required(r.json().optString("appId"), "appId");
            aes(Cipher.DECRYPT_MODE, appId, STATIC_KEY);
            String secret = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            DYNAMIC_SECRETS.put(appId, secret);
            return result(200, "成功", null).put("dynSecret", aes(Cipher.ENCRYPT_MODE, secret, STATIC_KEY));
        });
        ROUTES.put("/cuuser/log/uploadGetNumberResult", r -> {
            JSONObject json = r.json();
            String secret = DYNAMIC_SECRETS.get(json.optString("appId"));
            if (secret == null) {
                throw new Failure(400, "appId未取密钥");
            }
            NUMBER_RESULTS.add(new JSONObject(aes(Cipher.DECRYPT_MODE, json.optString("pointLog"), secret))
                    .put("logTime", json.optString("logTime")));
            return result(200, "成功", null);
        });
        ROUTES.put("/account/getJyMobile", r -> {
            String mobile = CARRIER_TOKENS.get(r.param("access_token"));
            if (mobile == null) {
                throw new Failure(400, "取号凭证无效");
            }
            return result(200, mobile, new JSONObject().put("mobile", mobile));
        });
        ROUTES.put("/cuuser/unity/accessToken", r -> {
            r.param("clientId");
            String ticket = UUID.randomUUID().toString();
            OPERATOR_TICKETS.add(ticket);
            return result(200, "成功", "https://" + r.host + "/operator/getMobile?ticket=" + ticket);
        });
        ROUTES.put("/operator/getMobile", r -> {
            if (!OPERATOR_TICKETS.remove(r.optParam("ticket"))) {
                return new JSONObject().put("result", 2).put("msg", "ticket无效");
            }
            if (cellularNumber == null) {
                return new JSONObject().put("result", 1).put("msg", "非蜂窝网络，取号失败");
            }
            String data = UUID.randomUUID().toString();
            OPERATOR_DATA.put(data, cellularNumber);
            return new JSONObject().put("result", 0).put("data", data);
        });
        ROUTES.put("/cuuser/unity/decryptData", r -> {
            String mobile = OPERATOR_DATA.remove(r.param("data"));
            if (mobile == null) {
                throw new Failure(400, "取号数据无效");
            }
            return ok(new JSONObject().put("mobile", mobile).put("accessToken", carrierToken(mobile)));
        });
        reset();
    }

    // ---- static API for tests and other stand-ins ----

    /** Forgets every user, token, code, upload and log, and restores the default settings. */
    public static synchronized void reset() {
        USERS.clear();
        TOKENS.clear();
        SMS_CODES.clear();
        EMAIL_CODES.clear();
        CAPTCHAS.clear();
        BIND_TICKETS.clear();
        OPERATOR_TICKETS.clear();
        OPERATOR_DATA.clear();
        CARRIER_TOKENS.clear();
        DYNAMIC_SECRETS.clear();
        FILES.clear();
        FEEDBACKS.clear();
        CRASH_LOGS.clear();
        NUMBER_RESULTS.clear();
        cellularNumber = "18600001111";
        lastCaptcha = null;
        accessSeconds = 7200;
        refreshSeconds = 30L * 24 * 3600;
        sliderRequired = false;
        imageCodeRequired = true;
        nextUid = 10000001;
        try {
            // Login ways are bit indexes: 1 SMS code, 2 mobile, 3 e-mail, 4 user name (password
            // login), 6 WeChat, 7 QQ, 9 Weibo. Reset: 1 mobile, 2 e-mail. Register: 1 mobile,
            // 2 user name, 3 e-mail. The key "" is the group login flag.
            loginInfo = new JSONObject()
                    .put("clauses", new JSONArray()
                            .put(new JSONObject().put("clauseName", "用户服务协议")
                                    .put("clauseUrl", "https://terms.example/agreement.html?from=account"))
                            .put(new JSONObject().put("clauseName", "隐私政策")
                                    .put("clauseUrl", "https://terms.example/privacy.html?from=account")))
                    .put("loginWay", "1,2,3,4,6,7,9").put("loginWay1", "2,3,4,6,7,9").put("findPwdWay", "1,2")
                    .put("registWay", "1,2,3").put("defaultOnekeyLogin", 0).put("checkAgreement", "0")
                    .put("netAppId", "stub-net-app-id").put("netAppSecret", "stub-net-app-secret")
                    .put("newColor", "#E60012").put("logoUrl", LOGO_URL).put("", "1");
            feedbackConfig = new JSONObject()
                    .put("feedbackTypes", new JSONArray().put("功能异常").put("体验问题").put("新功能建议").put("其他"))
                    .put("styleColor", "#E60012").put("buttonColor", "#E60012");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a user with a password; any of mobile, email, userName may be null. Returns its uid. */
    public static synchronized String addUser(String mobile, String email, String userName, String password) {
        User user = newUser(mobile != null ? "1" : email != null ? "2" : "3", "test");
        user.mobile = mobile == null ? "" : mobile;
        user.email = email == null ? "" : email;
        user.userName = userName == null ? "" : userName;
        user.password = password;
        return user.uid;
    }

    /** Gives an existing user experience and point records, oldest first; the points are their sum. */
    public static synchronized void seedPoints(String account, int experience, int... records) {
        User user = findUser(account);
        user.experience = experience;
        try {
            for (int points : records) {
                user.integral += points;
                user.pointRecords.add(0, new JSONObject().put("id", user.pointRecords.size() + 1).put("integral", points)
                        .put("balance", user.integral));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user with this mobile, e-mail or user name as the server would answer it, or null. */
    public static synchronized JSONObject user(String account) {
        try {
            User user = findUser(account);
            return user == null ? null : user.toJson().put("password", user.password);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SMS code last "sent" to this mobile and not yet used, or null. */
    public static synchronized String smsCode(String mobile) {
        return SMS_CODES.get(mobile);
    }

    /** The e-mail code last "sent" to this address and not yet used, or null. */
    public static synchronized String emailCode(String email) {
        return EMAIL_CODES.get(email);
    }

    /** The code drawn in the captcha image for randomStr; with null, the one drawn last. */
    public static synchronized String captchaCode(String randomStr) {
        return randomStr == null ? lastCaptcha : CAPTCHAS.get(randomStr);
    }

    /** Whether the server still accepts this access token. */
    public static synchronized boolean isTokenActive(String accessToken) {
        Token token = TOKENS.get(accessToken);
        return token != null && token.accessExpiry > System.currentTimeMillis();
    }

    /** Lifetimes of the tokens issued from now on (seconds; expires_in is the first). */
    public static synchronized void setTokenLifetimes(long accessTokenSeconds, long refreshTokenSeconds) {
        accessSeconds = accessTokenSeconds;
        refreshSeconds = refreshTokenSeconds;
    }

    /** Whether sending an SMS code needs the slider captcha (showVerificationCode). Default false. */
    public static synchronized void setSliderRequired(boolean required) {
        sliderRequired = required;
    }

    /** Whether user-name registration needs the captcha image code. Default true. */
    public static synchronized void setImageCodeRequired(boolean required) {
        imageCodeRequired = required;
    }

    /** The live data of getLoginInfo; a test may change its fields. */
    public static synchronized JSONObject loginInfo() {
        return loginInfo;
    }

    /** The number the operator finds on the cellular network; null = no number. */
    public static synchronized void setCellularNumber(String mobile) {
        cellularNumber = mobile;
    }

    /** Issues a carrier token for mobile, as the operator does, that /cuauth/oneKeyLogin accepts once. */
    public static synchronized String carrierToken(String mobile) {
        String token = "CT" + UUID.randomUUID().toString().replace("-", "");
        CARRIER_TOKENS.put(token, mobile);
        return token;
    }

    public static synchronized List<JSONObject> feedbacks() {
        return new ArrayList<>(FEEDBACKS);
    }

    public static synchronized List<JSONObject> crashLogs() {
        return new ArrayList<>(CRASH_LOGS);
    }

    /** The decrypted get-number results ({result, clientId, logTime}). */
    public static synchronized List<JSONObject> numberResults() {
        return new ArrayList<>(NUMBER_RESULTS);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        String path = request.path;
        if (path.equals("/cuuser/captcha") || path.equals("/cuuser/static/logo.png") || path.startsWith("/cuuser/files/")) {
            byte[] image;
            synchronized (AccountServer.class) {
                image = path.equals("/cuuser/captcha") ? captcha(request.optParam("randomStr"))
                        : path.endsWith("logo.png") ? png(solidImage(96, 96, 0xE60012)) : storedFile(path);
            }
            StubServer.send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            return;
        }
        Route route = ROUTES.get(path);
        if (route == null) {
            StubServer.send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer;
        synchronized (AccountServer.class) {
            try {
                answer = route.answer(request);
            } catch (Failure failure) {
                answer = result(failure.code, failure.getMessage(), null);
            } catch (Exception e) {
                answer = result(400, "请求无法处理: " + e, null);
            }
        }
        StubServer.send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject result(int code, String msg, Object data) {
        try {
            JSONObject answer = new JSONObject().put("code", code).put("msg", msg);
            return data == null ? answer : answer.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(Object data) {
        return result(200, "成功", data);
    }

    private static String required(String value, String name) throws Failure {
        if (value == null || value.isEmpty()) {
            throw new Failure(400, "缺少参数" + name);
        }
        return value;
    }

    // ---- users, codes and tokens ----

    private static User newUser(String registerWay, String channel) {
        User user = new User(String.valueOf(nextUid++), registerWay, channel);
        USERS.put(user.uid, user);
        return user;
    }

    private static User findUser(String account) {
        for (User user : USERS.values()) {
            if (!account.isEmpty() && (account.equals(user.mobile) || account.equals(user.email) || account.equals(user.userName))) {
                return user;
            }
        }
        return null;
    }

    /** The user with this mobile; a new one when there is none, as SMS and one-key login register. */
    private static User userWithMobile(String mobile) {
        User user = findUser(mobile);
        if (user == null) {
            user = newUser("1", "mobile");
            user.mobile = mobile;
        }
        return user;
    }

    private static User userFor(String accessToken) throws Failure {
        Token token = TOKENS.get(accessToken);
        if (token == null || token.accessExpiry <= System.currentTimeMillis() || !USERS.containsKey(token.uid)) {
            throw new Failure(401, "access_token无效或已过期");
        }
        return USERS.get(token.uid);
    }

    private static String digits(int count) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < count; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    /** Checks a code sent to an address; a right code is used up. */
    private static void checkCode(Map<String, String> codes, String address, String code) throws Failure {
        if (!code.equals(codes.get(address))) {
            throw new Failure(400, "验证码错误");
        }
        codes.remove(address);
    }

    /** A register code needs an address without an account, a reset code one with an account. */
    private static void checkAccount(User user, String type, String registerType, String resetType,
                                     String taken, String unknown) throws Failure {
        if (type.equals(registerType) && user != null && !user.password.isEmpty()) {
            throw new Failure(400, taken);
        }
        if (type.equals(resetType) && user == null) {
            throw new Failure(400, unknown);
        }
    }

    private static JSONObject sendSmsCode(Request r) throws Exception {
        String mobile = r.rsa("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Failure(400, "手机号格式错误");
        }
        if (sliderRequired && r.optParam("captchaVerification").isEmpty()) {
            throw new Failure(400, "请先完成滑块验证");
        }
        checkAccount(findUser(mobile), r.optParam("smsType"), "3", "4", "该手机号已注册", "该手机号未注册");
        SMS_CODES.put(mobile, digits(6));
        return result(200, "验证码已发送", null);
    }

    /**
     * The account a registration fills: the guest (or other) account of access_token when given,
     * which is upgraded, else the account already holding the address without a password, else new.
     */
    private static User registering(Request r, User holder, String registerWay, String channel) throws Failure {
        if (holder != null && !holder.password.isEmpty()) {
            throw new Failure(400, "该账号已注册");
        }
        User user = r.optParam("access_token").isEmpty() ? holder : userFor(r.param("access_token"));
        if (holder != null && user != holder) {
            throw new Failure(400, "该账号已被其他用户使用");
        }
        if (user == null) {
            user = newUser(registerWay, channel);
        } else if (user.registerWay.equals("8")) {
            user.registerWay = registerWay;
        }
        return user;
    }

    private static JSONObject resetPassword(Request r, String field, Map<String, String> codes) throws Exception {
        String address = r.rsa(field);
        checkCode(codes, address, r.rsa("code"));
        User user = findUser(address);
        if (user == null) {
            throw new Failure(400, "账号不存在");
        }
        user.password = r.rsa("password");
        return result(200, "密码重置成功", null);
    }

    private static JSONObject modifyPassword(Request r) throws Exception {
        User user = userFor(r.param("access_token"));
        // The SDK puts the old and the new password under names of its own; the values come in order.
        List<String> values = new ArrayList<>();
        JSONObject json = r.json();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            values.add(decrypt(json.getString(keys.next())));
        }
        if (values.isEmpty()) {
            throw new Failure(400, "缺少参数password");
        }
        if (values.size() > 1 && !values.get(0).equals(user.password)) {
            throw new Failure(400, "原密码错误");
        }
        user.password = values.get(values.size() - 1);
        return result(200, "密码修改成功", null);
    }

    private static Token issue(User user) {
        long now = System.currentTimeMillis();
        return keep(new Token("AT" + UUID.randomUUID().toString().replace("-", ""),
                "RT" + UUID.randomUUID().toString().replace("-", ""), user.uid,
                now + accessSeconds * 1000, now + refreshSeconds * 1000), user);
    }

    private static Token keep(Token token, User user) {
        TOKENS.put(token.access, token);
        if (!user.mobile.isEmpty()) {
            AppBackend.addUser(token.access, user.mobile, user.uid);
        }
        return token;
    }

    private static JSONObject tokenJson(Token token) throws JSONException {
        return new JSONObject().put("access_token", token.access)
                .put("expires_in", Math.max(0, (token.accessExpiry - System.currentTimeMillis()) / 1000))
                .put("refresh_token", token.refresh);
    }

    private static JSONObject loginData(User user) throws JSONException {
        return loginData(user, issue(user));
    }

    private static JSONObject loginData(User user, Token token) throws JSONException {
        return new JSONObject().put("userInfo", user.toJson()).put("accessTokenInfo", tokenJson(token));
    }

    /** Login data, or for an account without a mobile the uid and a randomStr to bind one with. */
    private static JSONObject thirdData(User user) throws JSONException {
        if (!user.mobile.isEmpty()) {
            return loginData(user).put("toBindMobile", false).put("uid", user.uid);
        }
        String randomStr = UUID.randomUUID().toString().replace("-", "");
        BIND_TICKETS.put(randomStr, user.uid);
        return new JSONObject().put("toBindMobile", true).put("uid", user.uid).put("randomStr", randomStr);
    }

    private static JSONObject thirdLogin(String source, String id) throws JSONException {
        String identity = source + ":" + id;
        for (User user : USERS.values()) {
            if (user.identities.contains(identity)) {
                return ok(thirdData(user));
            }
        }
        User user = newUser("4", source);
        user.identities.add(identity);
        return ok(thirdData(user));
    }

    private static JSONObject bindMobile(Request r) throws Exception {
        String uid = r.param("uid");
        String randomStr = r.param("randomStr");
        if (!uid.equals(BIND_TICKETS.get(randomStr))) {
            throw new Failure(400, "绑定信息已失效，请重新登录");
        }
        String mobile = r.rsa("mobile");
        checkCode(SMS_CODES, mobile, r.rsa("smscode"));
        User user = USERS.get(uid);
        User holder = findUser(mobile);
        if (holder != null && holder != user) {
            if (!user.userName.isEmpty() || !user.email.isEmpty()) {
                throw new Failure(400, "该手机号已绑定其他账号");
            }
            // A third-party login joins the account that already has the mobile.
            holder.identities.addAll(user.identities);
            USERS.remove(uid);
            user = holder;
        }
        user.mobile = mobile;
        BIND_TICKETS.remove(randomStr);
        return ok(loginData(user));
    }

    private static JSONObject bindMobileAfterLogin(Request r) throws Exception {
        String accessToken = r.param("access_token");
        User user = userFor(accessToken);
        JSONObject json = r.json();
        String mobile = decrypt(required(json.optString("mobile"), "mobile"));
        checkCode(SMS_CODES, mobile, decrypt(required(json.optString("smsCode"), "smsCode")));
        User holder = findUser(mobile);
        if (holder != null && holder != user) {
            throw new Failure(400, "该手机号已绑定其他账号");
        }
        user.mobile = mobile;
        return ok(loginData(user, keep(TOKENS.get(accessToken), user)));
    }

    private static JSONObject refreshToken(Request r) throws Exception {
        if (!r.param("grantType").equals("refresh_token")) {
            throw new Failure(400, "grantType错误");
        }
        String refresh = r.param("refreshToken");
        Token old = null;
        for (Token token : TOKENS.values()) {
            if (token.refresh.equals(refresh)) {
                old = token;
            }
        }
        if (old == null || old.refreshExpiry <= System.currentTimeMillis() || !USERS.containsKey(old.uid)) {
            throw new Failure(500, "refresh_token已失效，请重新登录");
        }
        TOKENS.remove(old.access);
        Token renewed = new Token("AT" + UUID.randomUUID().toString().replace("-", ""), old.refresh, old.uid,
                System.currentTimeMillis() + accessSeconds * 1000, old.refreshExpiry);
        return ok(tokenJson(keep(renewed, USERS.get(old.uid))));
    }

    // ---- crypto, files and images ----

    private static String decrypt(String base64) throws Failure {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure(400, "加密参数无法解密");
        }
    }

    private static String aes(int mode, String text, String key) throws Failure {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Failure(400, "AES数据无法解密");
        }
    }

    /** Keeps the file of a one-part multipart body and answers the URL it is served at. */
    private static String store(Request r) throws Failure {
        String type = r.contentType == null ? "" : r.contentType;
        int at = type.indexOf("boundary=");
        int start = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        int end = at < 0 || start < 0 ? -1
                : indexOf(r.body, ("\r\n--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1), start + 4);
        if (end < 0) {
            throw new Failure(400, "上传内容无法解析");
        }
        FILES.add(Arrays.copyOfRange(r.body, start + 4, end));
        return "https://" + r.host + "/cuuser/files/" + (FILES.size() - 1) + ".png";
    }

    private static byte[] storedFile(String path) {
        try {
            return FILES.get(Integer.parseInt(path.substring("/cuuser/files/".length()).replace(".png", "")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    /** A new 4-digit code for randomStr, drawn as a PNG. */
    private static byte[] captcha(String randomStr) throws IOException {
        String code = digits(4);
        CAPTCHAS.put(randomStr, code);
        lastCaptcha = code;
        int scale = 6;
        BufferedImage image = solidImage(120, 48, 0xEEEEEE);
        for (int i = 0; i < code.length(); i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int dot = 0; dot < glyph.length(); dot++) {
                for (int p = 0; glyph.charAt(dot) == '1' && p < scale * scale; p++) {
                    image.setRGB(12 + i * 26 + dot % 3 * scale + p % scale, 9 + dot / 3 * scale + p / scale, 0x333333);
                }
            }
        }
        return png(image);
    }

    static BufferedImage solidImage(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int p = 0; p < width * height; p++) {
            image.setRGB(p % width, p / width, rgb);
        }
        return image;
    }

    static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
