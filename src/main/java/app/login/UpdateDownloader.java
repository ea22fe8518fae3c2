package app.login;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads the update APK named by the version check with the system DownloadManager and opens
 * the installer when it is done. MainActivity keeps the completion receiver registered while it
 * lives; the update dialogs (LaunchFragment, VersionCheckFragment) start the download.
 */
public class UpdateDownloader {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String APK_FILE_NAME = "wxh.apk";
    private static final String KEY_DOWNLOAD_ID = "downloadid";

    private static DownloadManager downloadManager;
    private static long downloadId = -1;
    private static BroadcastReceiver receiver;

    /**
     * Makes the receiver that opens the installer for the finished update download.
     */
    public static void init(Activity activity) {
        initDownload(activity);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == -1 || id != downloadId) {
                    return;
                }
                Uri apk = downloadManager.getUriForDownloadedFile(id);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, APK_MIME_TYPE);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(install);
                }
            }
        };
    }

    public static void register(Activity activity) {
        activity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static void unregister(Activity activity) {
        activity.unregisterReceiver(receiver);
    }

    /**
     * Picks up the download started before, if any (its id is kept in the preferences).
     */
    public static void initDownload(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = preferences(context).getLong(KEY_DOWNLOAD_ID, -1);
    }

    /**
     * Removes the download started before, so an older APK is not installed.
     */
    public static void resetDownload(Context context) {
        if (downloadId != -1) {
            downloadManager.remove(downloadId);
            downloadId = -1;
        }
        preferences(context).edit().remove(KEY_DOWNLOAD_ID).commit();
    }

    public static void startDownload(Context context, String url, String title, String description) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType(APK_MIME_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_FILE_NAME);
        downloadId = downloadManager.enqueue(request);
        preferences(context).edit().putLong(KEY_DOWNLOAD_ID, downloadId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("wxh", Context.MODE_PRIVATE);
    }
}
