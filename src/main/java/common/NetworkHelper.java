/*
 * Static getters for device, app and network facts; the only shared state is one Random used for
 * report ids. Each getter reads Build, a system service or the package manager on every call. When
 * a service or package entry is missing it returns a fallback instead of failing: an empty string
 * for the operator, "NONE" for the connection, and an empty string or 0 for the version name and
 * code.
 */
package common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * Device, app and network facts that the analytics events carry (BaseField, WoAnalytics).
 */
public class NetworkHelper {

    private static final Random random = new Random();

    public static String getTelecomOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null service gives an empty string rather than a NullPointerException.
        return telephonyManager == null ? "" : telephonyManager.getSimOperatorName();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getCpuAbi() {
        // SUPPORTED_ABIS lists the device's ABIs in order of preference, so this returns the
        // preferred one, or an empty string for an empty list.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Screen size in pixels, "width*height".
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * Type name of the active network ("WIFI", "MOBILE", ...), or "NONE" when not connected.
     */
    public static String getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as NONE.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "NONE";
        }
        return networkInfo.getTypeName();
    }

    /**
     * Six random digits, the tail of a report id.
     */
    public static String getRandomString() {
        // nextInt(900000) gives 0 to 899999, so the sum runs from 100000 to 999999 and never
        // starts with a zero; for example, 0 gives "100000".
        return String.valueOf(100000 + random.nextInt(900000));
    }

    public static String getReportPrefix() {
        return "android";
    }

    public static String getKernelVersion() {
        // The JVM's os.version property; null if it is not set.
        return System.getProperty("os.version");
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
