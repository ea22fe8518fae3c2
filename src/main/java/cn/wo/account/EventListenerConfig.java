/*
 * Holds the event strings the SDK passes to EventListener.onEvent, grouped by login page through
 * their prefixes. Each value is its constant's name in lower case, and all of them are distinct
 * compile-time constants, so a listener can match them with equals or in a switch.
 */
package cn.wo.account;

/**
 * Event names passed to EventListener.onEvent.
 */
public class EventListenerConfig {
    /**
     * The prefix ACCOUNT_LOGIN_ groups the account login page's events. The same action names
     * recur under SMS_LOGIN_, so match the whole string, not a suffix.
     */
    public static final String ACCOUNT_LOGIN_BACK = "account_login_back";
    public static final String ACCOUNT_LOGIN_FORGET_PASSWORD = "account_login_forget_password";
    public static final String ACCOUNT_LOGIN_GET_SMS_CODE = "account_login_get_sms_code";
    public static final String ACCOUNT_LOGIN_GUEST = "account_login_guest";
    public static final String ACCOUNT_LOGIN_LOGIN = "account_login_login";
    public static final String ACCOUNT_LOGIN_PAGE_APPEAR = "account_login_page_appear";
    public static final String ACCOUNT_LOGIN_PAGE_DISAPPEAR = "account_login_page_disappear";
    public static final String ACCOUNT_LOGIN_QQ = "account_login_qq";
    public static final String ACCOUNT_LOGIN_REGISTER = "account_login_register";
    public static final String ACCOUNT_LOGIN_SMS = "account_login_sms";
    public static final String ACCOUNT_LOGIN_WEIBO = "account_login_weibo";
    public static final String ACCOUNT_LOGIN_WEIXIN = "account_login_weixin";
    /**
     * Per EventListener, params carries "code" and "msg" for a failed login, which is what these
     * two events report.
     */
    public static final String LOGIN_FAILED_ACCOUNT = "login_failed_account";
    public static final String LOGIN_FAILED_SMS = "login_failed_sms";
    /**
     * The one-click group has only back, choose-other and login, plus its page appear and
     * disappear pair.
     */
    public static final String ONECLICK_LOGIN_BACK = "oneclick_login_back";
    public static final String ONECLICK_LOGIN_CHOOSE_OTHER = "oneclick_login_choose_other";
    public static final String ONECLICK_LOGIN_LOGIN = "oneclick_login_login";
    public static final String ONECLICK_LOGIN_PAGE_APPEAR = "oneclick_login_page_appear";
    public static final String ONECLICK_LOGIN_PAGE_DISAPPEAR = "oneclick_login_page_disappear";
    /**
     * SMS_LOGIN_ACCOUNT and ACCOUNT_LOGIN_SMS differ only in word order. The first has the SMS
     * page prefix, the second the account page prefix.
     */
    public static final String SMS_LOGIN_ACCOUNT = "sms_login_account";
    public static final String SMS_LOGIN_BACK = "sms_login_back";
    public static final String SMS_LOGIN_GET_CAPTCHA = "sms_login_get_captcha";
    public static final String SMS_LOGIN_GET_SMS_CODE = "sms_login_get_sms_code";
    public static final String SMS_LOGIN_LOGIN = "sms_login_login";
    public static final String SMS_LOGIN_PAGE_APPEAR = "sms_login_page_appear";
    public static final String SMS_LOGIN_PAGE_DISAPPEAR = "sms_login_page_disappear";
    public static final String SMS_LOGIN_QQ = "sms_login_qq";
    public static final String SMS_LOGIN_WEIBO = "sms_login_weibo";
    public static final String SMS_LOGIN_WEIXIN = "sms_login_weixin";
}
