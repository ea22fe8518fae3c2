package util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * SIM state and operator of the default SIM.
 */
public class SimInfoUtils {

    /**
     * "" when the SIM is ready, otherwise the reason in words.
     */
    public static String getStatus(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        if (telephonyManager == null) {
            return "无法读取SIM卡";
        }
        switch (telephonyManager.getSimState()) {
            case TelephonyManager.SIM_STATE_READY:
                return "";
            case TelephonyManager.SIM_STATE_ABSENT:
                return "无SIM卡";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "SIM卡已锁定";
            default:
                return "SIM卡状态未知";
        }
    }

    /**
     * True when a ready SIM of a mobile operator is in the phone.
     */
    public static boolean isMobileSimInserted(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        return telephonyManager != null
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY
                && !TextUtils.isEmpty(telephonyManager.getSimOperator());
    }

    public static boolean isAvailable(Context context) {
        return "".equals(getStatus(context));
    }

    /**
     * "中国联通", "中国移动" or "中国电信" from the SIM's MCC and MNC; "" for any other operator.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        String operator = telephonyManager == null ? null : telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return "";
        }
        switch (operator) {
            case "46001":
            case "46006":
            case "46009":
                return "中国联通";
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "中国移动";
            case "46003":
            case "46005":
            case "46011":
                return "中国电信";
            default:
                return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
