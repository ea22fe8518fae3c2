/*
 * Produces a device identifier that stays stable across calls. Before Android 10 it returns the
 * telephony device ID when the READ_PHONE_STATE check passes. Otherwise it uses a UUID kept in
 * shared preferences under "uuid" and mirrored to a text file on external storage, so the value
 * can be recovered from the file when preferences are empty. Lookup goes preferences, then file,
 * then a newly generated UUID, and the value found is copied to the other store where the checks
 * allow.
 */
package com.example.punch.clock;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import common.PreferenceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class DeviceIdHelper {
    /**
     * Fixed path of the mirror file under the external storage root, computed once when the class
     * loads.
     */
    private static String uniqueFilePath = Environment
            .getExternalStorageDirectory().toString() + "/Account/Unique.txt";
    /**
     * Set as a side effect of saveUuidToFile once both storage permission checks pass; null before
     * that.
     */
    public static File accountDir;
    /**
     * 获取id
     * Android 10以下且有读取手机状态权限时获取手机的imei，否则获取保存的uuid
     */
    public static String getDeviceId(Context context){
        // From Android 10 (Q) the telephony ID is never requested and only the saved UUID is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return getSavedUuid(context);
        } else {
            PackageManager packageManager=context.getPackageManager();
            boolean granted = (PackageManager.PERMISSION_GRANTED == packageManager.
                    checkPermission(android.Manifest.permission.READ_PHONE_STATE,"packageName"));
            //是否有权限
            if (granted)
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            else
                return getSavedUuid(context);
        }
    }

    /**
     * An empty string marks "not stored". A stored value is rewritten to the file on every call,
     * which recreates the file if it was deleted.
     */
    private static String getSavedUuid(Context context) {
        String devicesId = (String) PreferenceHelper.get(context, "uuid", "");
        if (devicesId.equals(""))
            devicesId = resolveUuid(context);
        else
            saveUuidToFile(devicesId,context);
        return devicesId;
    }

    /**
     * Reads only the first line; returns null for a missing file, a read error or an empty line,
     * which resolveUuid treats as no saved ID.
     */
    private static String readUuidFromFile() {
        String devicesId = "";
        try {
            FileInputStream inputStream = new FileInputStream(uniqueFilePath);
            BufferedReader bReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            devicesId = bReader.readLine();
            if (!TextUtils.isEmpty(devicesId))
                return devicesId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The new UUID goes to preferences first, so it is kept even when storage is unmounted and the
     * file copy is skipped.
     */
    private static String generateUuid(Context context) {
        //生成uuid
        String devicesId  = UUID.randomUUID().toString();
        //替换sp
        PreferenceHelper.put(context,"uuid",devicesId);
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (sdCardExist)
        {
            saveUuidToFile(devicesId, context);
        }

        return devicesId;
    }

    /**
     * Does nothing unless both storage permission checks pass. The directory is created first
     * because FileOutputStream fails when the parent folder is missing; any existing file content
     * is replaced.
     */
    private static void saveUuidToFile(String devicesId,Context context) {
        PackageManager packageManager=context.getPackageManager();
        boolean read = (PackageManager.PERMISSION_GRANTED == packageManager.
                checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE,"packageName"));

        boolean write=(PackageManager.PERMISSION_GRANTED == packageManager.
                checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,"packageName"));
        //是否有权限
        if (read&&write) {
            String sdCardPath = Environment.getExternalStorageDirectory()
                    .toString();
            String accountPath = sdCardPath + "/Account";
            accountDir = new File(accountPath);
            if (!accountDir.exists())
                accountDir.mkdirs();
            try {
                FileOutputStream fos = new FileOutputStream(uniqueFilePath);
                fos.write(devicesId.getBytes());
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called only when preferences hold nothing. With storage mounted, a value from the file is
     * adopted into preferences; if the file yields nothing, or storage is unmounted, a fresh UUID
     * is generated.
     */
    private static String resolveUuid(final Context context){

        String devicesId="";
        // if SD card exist
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            devicesId = readUuidFromFile();
            if (devicesId == null) {
                devicesId = generateUuid(context);
            } else {
                PreferenceHelper.put(context,"uuid",devicesId);
            }
        } else {
            devicesId = generateUuid(context);
        }
        return devicesId;
    }
}
