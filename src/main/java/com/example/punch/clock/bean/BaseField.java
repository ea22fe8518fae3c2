/*
 * Gathers device, app and network details once, in the constructor, and parseJsonObject turns them
 * into a JSON object of short keys with a fresh timestamp. A location lookup picks the most
 * accurate last-known fix and runs from the permission callback when request code 2 is granted. A
 * separate helper finds the current process name.
 */
package com.example.punch.clock.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.example.punch.clock.DeviceIdHelper;
import app.util.NetworkUtil;

import common.NetworkHelper;

import org.json.JSONObject;

import java.util.List;

public class BaseField {

    private Context context;

    private String uuid;

    private String osVersion;

    private String brand;
    public String cpuAbi;

    private String model;

    private String androidSDKVersion;

    private String userAgentString;

    private String resolution;

    private String connected;

    private String latitude;
    private String longitude;

    private String appName;
    private String packageName;
    private String versionName;
    private int versionCode;
    private long timestamp;

    private String reportId;
    private String kernelVersion;

    private NetworkUtil networkUtil;
    private String locationProvider;
    private LocationManager locationManager;

    public BaseField(Context context) {
        this.context = context;
        this.uuid = DeviceIdHelper.getDeviceId(context);
        this.osVersion = NetworkHelper.getOsVersion();
        this.brand = NetworkHelper.getBrand();
        this.cpuAbi = NetworkHelper.getCpuAbi();
        this.model = NetworkHelper.getModel();
        this.androidSDKVersion = NetworkHelper.getSdkVersion();
        // http.agent is the system property for the default HTTP user agent. If it is null,
        // JSONObject.put removes the "ua" mapping instead of storing a value.
        this.userAgentString = System.getProperty("http.agent");
        this.resolution = NetworkHelper.getResolution(context);
        this.connected = NetworkHelper.getConnectionType(context);
        String randomString = NetworkHelper.getRandomString();
        // The id joins a prefix, the current time in milliseconds and a random string, so two
        // fields built in the same millisecond differ only by the random part.
        this.reportId = NetworkHelper.getReportPrefix() + System.currentTimeMillis() + randomString;
        this.kernelVersion = NetworkHelper.getKernelVersion();
        this.appName = NetworkHelper.getAppName(context);
        this.packageName = NetworkHelper.getPackageName(context);
        this.versionName = NetworkHelper.getVersionName(context);
        this.versionCode = NetworkHelper.getVersionCode(context);
    }

    /**
     * Returns null when no enabled provider has a cached fix. It keeps the fix with the smallest
     * getAccuracy radius in metres, so a 20 m network fix beats a 35 m GPS fix. On a tie, the
     * provider listed first wins, because the comparison is strict.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) context.
                getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location == null) {
                continue;
            }
            if (bestLocation == null) {
                bestLocation = location;
                continue;
            }
            if (location.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = location;
            }
        }
        return bestLocation;
    }

    private void getLocationLL() {
        Location location = getLastKnownLocation();
        if (location != null) {
            double lat = location.getLatitude();
            double lng = location.getLongitude();
            String msg = "经度：" + lat + "经度：" + lng;

        }
    }
    /**
     * Finds the entry among the running app processes whose pid equals this process's pid. It
     * returns null for a null context or when no entry matches.
     */
    public String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 2 is handled, and only the first permission's result is checked. An
        // empty grant array, as from an interrupted request, counts as a refusal and shows the
        // toast.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意授权
                getLocationLL();
            } else {
                //用户拒绝授权
                Toast.makeText(context, "未同意获取定位权限", Toast.LENGTH_SHORT).show();
            }
        }
    }


    public JSONObject parseJsonObject() {
        // The timestamp is refreshed on every call while the other values keep what the
        // constructor read, so two calls on one object differ only in "tt".
        this.timestamp = System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put is caught, and the object is returned holding only the keys put
        // before the failure.
        try {
            jsonObject.put("rt", reportId); //上报ID
            jsonObject.put("uu", uuid); //唯一标识 uuid
            jsonObject.put("bd", brand);
            jsonObject.put("md", model);
            jsonObject.put("rl", resolution); //分辨率
            jsonObject.put("ca", cpuAbi);
            jsonObject.put("ov", osVersion);
            jsonObject.put("kv", kernelVersion);
            jsonObject.put("as", androidSDKVersion);
            jsonObject.put("nt", connected); //联网方式
            jsonObject.put("ua", userAgentString);
            jsonObject.put("lt", longitude); //经度
            jsonObject.put("ltu", latitude); //纬度
            jsonObject.put("pn", packageName);
            jsonObject.put("an", appName);
            jsonObject.put("avn", versionName);
            jsonObject.put("avc", versionCode);
            jsonObject.put("tt", timestamp); //时间戳

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
