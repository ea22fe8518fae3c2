/*
 * Holds the account settings: bit masks for the login, register and reset methods, the agreement
 * check flag, clause names and URLs, the config version and whether to sync online. A static flag
 * switches the feature on or off for all instances.
 */
package cn.wo.account;

import java.util.ArrayList;

public class RemoteConfig {
    /**
     * Bits of registerWay (REGISTER_*), resetWay (RESET_*) and loginWay/secondLoginWay (LOGIN_*).
     * Each field reads its bits its own way, so the same bit means different things: 4 is
     * REGISTER_USER_NAME, RESET_EMAIL and LOGIN_PHONE. Bit 5 (FLAG_32) is read nowhere.
     */
    static final int REGISTER_EMAIL = 1 << 3;
    static final int REGISTER_USER_NAME = 1 << 2;
    static final int REGISTER_MOBILE = 1 << 1;
    static final int RESET_EMAIL = 1 << 2;
    static final int RESET_MOBILE = 1 << 1;
    static final int LOGIN_SMS = 1 << 1;
    static final int LOGIN_PHONE = 1 << 2;
    static final int LOGIN_EMAIL = 1 << 3;
    static final int LOGIN_USER_NAME = 1 << 4;
    static final int FLAG_32 = 1 << 5;
    static final int LOGIN_WECHAT = 1 << 6;
    /**
     * Read as loginWay, a value of 132 (4 + 128) sets LOGIN_PHONE and this LOGIN_QQ bit.
     */
    static final int LOGIN_QQ = 1 << 7;
    static final int LOGIN_GUEST = 1 << 8;
    static final int LOGIN_WEIBO = 1 << 9;
    /**
     * Static, so the flag is shared by every instance rather than set per config.
     */
    static boolean enabled;

    String appKey;
    String serverUrl;


    int loginWay;//第一个登录方式
    int secondLoginWay;
    int registerWay;//注册方式
    int resetWay;//重置密码方式
    int defaultOnekeyLogin;
    int checkAgreement;//是否勾选同意协议
    ArrayList<String> clauseNameList = new ArrayList<>();//服务条款列表名称
    ArrayList<String> clauseUrlList = new ArrayList<>();//服务条款列表Url
    /**
     * Starts as "0" and is left untouched by reset.
     */
    String configVersion = "0";
    boolean syncNetConfig;//是否在线同步配置

    public static void setEnabled(boolean enabled) {
        RemoteConfig.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public int getDefaultOnekeyLogin() {
        return defaultOnekeyLogin;
    }

    /**
     * Clears only the primary login, register and reset masks, the two clause lists and the sync
     * flag. secondLoginWay, defaultOnekeyLogin, checkAgreement, configVersion, appKey and
     * serverUrl keep their values. The lists are cleared in place, so any held reference to them
     * stays valid.
     */
    void reset() {
        loginWay = 0;
        registerWay = 0;
        resetWay = 0;
        clauseNameList.clear();
        clauseUrlList.clear();
        syncNetConfig = false;
    }

    @Override
    public String toString() {
        // secondLoginWay is printed under the label loginWay1, and appKey, serverUrl and
        // configVersion are left out.
        return "RemoteConfig{" +
                "loginWay=" + loginWay +
                ", loginWay1=" + secondLoginWay +
                ", registerWay=" + registerWay +
                ", resetWay=" + resetWay +
                ", defaultOnekeyLogin=" + defaultOnekeyLogin +
                ", checkAgreement=" + checkAgreement +
                ", clauseNameList=" + clauseNameList +
                ", clauseUrlList=" + clauseUrlList +
                ", syncNetConfig=" + syncNetConfig +
                '}';
    }
}
