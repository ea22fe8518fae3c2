/*
 * Handles intents one at a time on the IntentService worker thread. It checks that the path and
 * file-name extras name an existing regular file. When the log type extra is "0", it posts a crash
 * payload to a fixed upload address, but only while NetworkUtil reports a connection.
 */
package com.example.punch.clock.Service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.example.punch.clock.bean.CrashInfo;
import com.example.punch.clock.HttpPoster;
import app.util.NetworkUtil;

import f0.PointPayload;

import java.io.File;

public class SenderService extends IntentService {

    public SenderService() {
        super(SenderService.class.getSimpleName());
        // With redelivery on, an intent whose handling is cut short by the process being killed is
        // sent again when the service restarts.
        setIntentRedelivery(true);
    }

    public void uploadCrashInfo(CrashInfo crashInfo, String path) {
        if (!NetworkUtil.isConnected(this)) {
            return;
        }

        PointPayload payload = new PointPayload();
        payload.setCrashInfo(crashInfo);

        String body = payload.toString();
        HttpPoster.postJson("https://upload.example/cuuser/log/uploadPoint", body);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String path = intent.getStringExtra("extra_dir_path");
        String fileName = intent.getStringExtra("extra_file_name");
        String topic = intent.getStringExtra("extra_log_type");
        if(TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }

        String filePath = path + File.separator + fileName;

        File file = new File(filePath);

        if(!file.exists()) {
            return;
        }
        if(file.isDirectory()) {
            return;
        }

        // Any other type, including a missing extra, is ignored. Calling equals on "0" means a
        // null topic cannot throw.
        if("0".equals(topic)) {
            uploadCrashInfo(new CrashInfo(), filePath);
        }
    }

}
