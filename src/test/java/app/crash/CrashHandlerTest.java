/*
 * Throws an uncaught exception on a named thread and checks what the crash handler does. It tries
 * System.exit(1), which a test SecurityManager records and refuses, and the process kill is
 * recorded by Robolectric. One crash report reaches the app backend stub and one crash log reaches
 * the account server stub. A blocking AsyncTask holds the serial executor during the crash, so the
 * report cannot be waiting behind queued tasks. The finally block restores the JVM-wide security
 * manager and clears the default handler so later tests start clean.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.AsyncTask;
import android.os.Process;

import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.AccountServer;
import stubs.server.AppBackend;
import stubs.server.StubServer;

/** An uncaught exception goes to crash.do and the SDK's crash log, then the process is ended. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @BeforeClass
    public static void up() { StubServer.start(); }

    @AfterClass
    public static void down() { StubServer.stop(); }

    /**
     * Volatile because checkExit writes it on the worker thread while the test thread reads it; -1
     * means no exit has been attempted.
     */
    static volatile int exitStatus = -1;

    /**
     * Polls every 50 ms for up to 10 seconds. Unlike the other tests' waits, it does not advance
     * the main looper.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    @Test
    public void crashIsReportedWhileTasksRun() throws Exception {
        AppBackend.reset();
        AccountServer.reset();
        // killProcess is recorded by Robolectric; System.exit is recorded and refused here.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other operation, so installing this manager
            // refuses only exit.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exitStatus = status;
                // Throwing refuses the exit, so the test JVM keeps running and only the worker
                // thread ends.
                throw new SecurityException("exit " + status);
            }
        });
        CountDownLatch release = new CountDownLatch(1);
        try {
            // A request still running on AsyncTask's serial executor must not hold the report back.
            new AsyncTask<Void, Void, Void>() {
                @Override protected Void doInBackground(Void... v) {
                    // Blocks until the finally block counts down, keeping the serial executor busy
                    // for the whole crash.
                    try { release.await(); } catch (InterruptedException e) { }
                    return null;
                }
            }.execute();
            Thread worker = new Thread(() -> { throw new IllegalStateException("boom"); }, "worker");
            worker.start();
            // Java runs the uncaught-exception handler on the throwing thread, so once join
            // returns the exit attempt has already been recorded.
            worker.join(10000);
            assertEquals(1, exitStatus);
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            // The backend report can arrive after the exit attempt, so it is polled for rather
            // than asserted at once.
            await(() -> AppBackend.crashReports().size() == 1);
        } finally {
            // Runs even when an assertion fails, so the AsyncTask thread is never left blocked.
            release.countDown();
            System.setSecurityManager(previous);
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        JSONObject report = AppBackend.crashReports().get(0);
        assertEquals("worker", report.getString("threadName"));
        assertEquals("boom", report.getString("message"));
        assertEquals("1.0.0", report.getJSONObject("infos").getString("versionName"));
        await(() -> AccountServer.crashLogs().size() == 1);
        // crashInfo holds the exception's toString form: class name, a colon, then the message.
        assertEquals("java.lang.IllegalStateException: boom", AccountServer.crashLogs().get(0).getString("crashInfo"));
    }
}
