package com.example.punch.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.example.punch.EncryptUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import stubs.server.LogServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WoAnalyticsTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Waits up to 15 s for a point the log stand-in decrypted with {@code key} = {@code value}. */
    static JSONObject awaitPoint(String key, String value) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            for (JSONObject point : LogServer.points()) {
                if (value.equals(point.optString(key, null))) {
                    return point;
                }
            }
            Thread.sleep(100);
        }
        fail("no point with " + key + "=" + value);
        return null;
    }

    @Test
    public void pageAndEventReachTheLogServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The account SDK keeps the signed-in uid in "account_cache", key and value encrypted.
        app.getSharedPreferences("account_cache", 0).edit()
                .putString(EncryptUtils.encrypt(app, "uid"), EncryptUtils.encrypt(app, "10086")).commit();
        // App data was cleared (the device id the start kept in "punch" is gone); the id saved on
        // the mounted storage is read back.
        app.getSharedPreferences("punch", 0).edit().clear().commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File saved = new File(Environment.getExternalStorageDirectory(), "Account/Unique.txt");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "device-before-clear".getBytes(StandardCharsets.UTF_8));
        WoAnalytics analytics = WoAnalytics.getInstance();
        analytics.init(app, "wxh-test");
        analytics.startPage(app, "HomeFragment");
        analytics.endPage(app, "HomeFragment");
        analytics.onEventObject("click", "setMinorPowerOnOff",
                Collections.singletonMap("powerTag", "1"), app);

        JSONObject page = awaitPoint("cp", "HomeFragment");
        assertEquals("wxh-test", page.getString("ad"));
        assertEquals("android", page.getString("ct"));
        assertTrue(page.getLong("dr") >= 0);
        assertEquals("device-before-clear", page.getString("uu"));
        JSONObject event = awaitPoint("ea", "setMinorPowerOnOff");
        assertEquals("click", event.getString("ett"));
        assertEquals("1", event.getJSONObject("et").getString("powerTag"));
        assertEquals("10086", event.getString("udd"));

        // The server forgets its keys: the next point is answered "1", and arrives under a new key.
        LogServer.forgetKeys();
        analytics.onEventObject("click", "cancelMinor", null, app);
        awaitPoint("ea", "cancelMinor");
    }
}
