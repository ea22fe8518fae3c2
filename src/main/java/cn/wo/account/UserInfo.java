/*
 * Holds one account's profile as eight strings and moves it between three forms: a JSON object
 * (parseJson, toJson), the account preferences (save, obtain, clear) and plain getters and
 * setters. The preference keys are shared by save, obtain and clear, so a field added to one of
 * them must be added to all three. registerWay is stored in preferences under the isGuest key but
 * written to JSON as "registerWay", and isGuest derives its answer from that value.
 */
package cn.wo.account;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    /**
     * Preference keys, also used as JSON names; registerWay instead uses its own literal in JSON
     * and KEY_IS_GUEST in preferences.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_NICK_NAME = "nickName";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_HEAD_ICO = "headIco";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_IS_GUEST = "isGuest";
    private static final String KEY_SIGNATURE = "signature";

    private String uid;
    private String mobile;
    private String nickName;
    private String userName;
    private String headIco;
    private String channel;
    /**
     * Numeric code kept as text; isGuest treats 8 as a guest account.
     */
    private String registerWay;
    private String signature;

    /**
     * Produces the JSON that parseJson reads back. A null argument gives an empty object, and a
     * JSONException stops filling midway and returns the keys put so far.
     */
    static JSONObject toJson(UserInfo userInfo) {
        JSONObject json = new JSONObject();
        if (userInfo == null)
            return json;

        try {
            json.put(KEY_UID, userInfo.uid);
            json.put(KEY_MOBILE, userInfo.mobile);
            json.put(KEY_NICK_NAME, userInfo.nickName);
            json.put(KEY_USER_NAME, userInfo.userName);
            json.put(KEY_HEAD_ICO, userInfo.headIco);
            json.put(KEY_CHANNEL, userInfo.channel);
            json.put("registerWay", userInfo.registerWay);
            json.put(KEY_SIGNATURE, userInfo.signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Removes the same eight keys that save writes.
     */
    public static void clear(Context context) {
        AccountPrefs.remove(context, KEY_UID);
        AccountPrefs.remove(context, KEY_MOBILE);
        AccountPrefs.remove(context, KEY_NICK_NAME);
        AccountPrefs.remove(context, KEY_USER_NAME);
        AccountPrefs.remove(context, KEY_HEAD_ICO);
        AccountPrefs.remove(context, KEY_CHANNEL);
        AccountPrefs.remove(context, KEY_IS_GUEST);
        AccountPrefs.remove(context, KEY_SIGNATURE);
    }

    /**
     * Reads registerWay from the KEY_IS_GUEST entry, matching where save put it.
     */
    public static UserInfo obtain(Context context) {
        UserInfo userInfo = new UserInfo();

        userInfo.uid = AccountPrefs.getString(context, KEY_UID);
        userInfo.mobile = AccountPrefs.getString(context, KEY_MOBILE);
        userInfo.nickName = AccountPrefs.getString(context, KEY_NICK_NAME);
        userInfo.userName = AccountPrefs.getString(context, KEY_USER_NAME);
        userInfo.headIco = AccountPrefs.getString(context, KEY_HEAD_ICO);
        userInfo.channel = AccountPrefs.getString(context, KEY_CHANNEL);
        userInfo.registerWay = AccountPrefs.getString(context, KEY_IS_GUEST);
        userInfo.signature = AccountPrefs.getString(context, KEY_SIGNATURE);

        return userInfo;
    }

    /**
     * Missing keys become empty strings, except registerWay, which defaults to "-1": a number
     * isGuest can parse and that is not 8.
     */
    public static UserInfo parseJson(JSONObject json) {
        UserInfo userInfo = new UserInfo();

        userInfo.uid = json.optString(KEY_UID, "");
        userInfo.mobile = json.optString(KEY_MOBILE, "");
        userInfo.nickName = json.optString(KEY_NICK_NAME, "");
        userInfo.userName = json.optString(KEY_USER_NAME, "");
        userInfo.headIco = json.optString(KEY_HEAD_ICO, "");
        userInfo.channel = json.optString(KEY_CHANNEL, "");
        userInfo.registerWay = json.optString("registerWay", "-1");
        userInfo.signature = json.optString(KEY_SIGNATURE, "");

        return userInfo;
    }

    public String getChannel() {
        return channel;
    }

    public String getHeadIco() {
        return headIco;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSignature() {
        return signature;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Empty or null means not a guest; otherwise the text must be a decimal integer, because
     * Integer.parseInt throws NumberFormatException on anything else. Example: "8" gives true,
     * "-1" gives false.
     */
    public boolean isGuest() {
        if (TextUtils.isEmpty(registerWay))
            return false;

        return Integer.parseInt(registerWay) == 8;
    }

    public void save(Context context) {
        // String.valueOf turns a null uid into the text "null", while the other fields are passed
        // unchanged.
        AccountPrefs.putString(context, KEY_UID, String.valueOf(uid));
        AccountPrefs.putString(context, KEY_MOBILE, mobile);
        AccountPrefs.putString(context, KEY_NICK_NAME, nickName);
        AccountPrefs.putString(context, KEY_USER_NAME, userName);
        AccountPrefs.putString(context, KEY_HEAD_ICO, headIco);
        AccountPrefs.putString(context, KEY_CHANNEL, channel);
        AccountPrefs.putString(context, KEY_IS_GUEST, registerWay);
        AccountPrefs.putString(context, KEY_SIGNATURE, signature);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setHeadIco(String headIco) {
        this.headIco = headIco;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Package-private, unlike the other setters, so only code in cn.wo.account can change the user
     * name.
     */
    void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Prints registerWay under the label isGuest.
        return "UserInfo{" +
            "uid='" + uid + '\'' +
            ", mobile='" + mobile + '\'' +
            ", nickName='" + nickName + '\'' +
            ", userName='" + userName + '\'' +
            ", headIco='" + headIco + '\'' +
            ", channel='" + channel + '\'' +
            ", isGuest='" + registerWay + '\'' +
            ", signature='" + signature + '\'' +
            '}';
    }
}
