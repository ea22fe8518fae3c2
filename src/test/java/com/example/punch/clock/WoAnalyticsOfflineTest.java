/*
 * Checks that analytics points raised while no server is running are dropped rather than replayed,
 * and that the next upload after the server starts still gets through, fetching the key it needs
 * then. drain reaches the private executor by reflection and waits on it so the offline work is
 * over before the server starts.
 */
package com.example.punch.clock;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.server.LogServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WoAnalyticsOfflineTest {

    /** Waits until the analytics worker has run everything queued so far (tasks queue others once). */
    private static void drain(WoAnalytics analytics) throws Exception {
        // Reflection on the private field executor; renaming that field breaks this helper.
        Field field = WoAnalytics.class.getDeclaredField("executor");
        field.setAccessible(true);
        ExecutorService executor = (ExecutorService) field.get(analytics);
        // Two rounds, because a queued task queues another once; one round would only wait for the
        // first of them.
        for (int i = 0; i < 2; i++) {
            executor.submit(() -> { }).get(30, TimeUnit.SECONDS);
        }
    }

    @Test
    public void pointsAreDroppedWhileTheServerIsDownAndTheKeyIsFetchedOnTheNextUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WoAnalytics analytics = WoAnalytics.getInstance();
        // Init runs with no server up, so anything it sends at start must fail too.
        analytics.init(app, "wxh-test");
        analytics.onEventObject("click", "whileDown", null, app);
        drain(analytics);

        StubServer.start();
        try {
            analytics.onEventObject("click", "afterStart", null, app);
            // Waits up to 15 s for the point sent after the server came up.
            WoAnalyticsTest.awaitPoint("ea", "afterStart");
            for (JSONObject point : LogServer.points()) {
                // Neither the event sent while down nor an appOpen point from init may reach the
                // server.
                assertFalse(point.toString(), point.optString("ea").matches("whileDown|appOpen"));
            }
        } finally {
            // Stopped in finally so the server does not stay up for other tests.
            StubServer.stop();
        }
    }
}
