package cn.wo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.AccountServer;
import stubs.server.StubServer;

/** Steps the account SDK job tests share: the SDK set up against the stand-ins, waits, screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {
    static final String MOBILE = "18600001111";
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void resetServer() {
        AccountServer.reset();
    }

    /** A phone with a ready SIM of MOBILE, the SDK initialised and its login config loaded; the caller's screen. */
    static Activity caller() throws Exception {
        answerPendingRequests();
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setLine1Number(MOBILE);
        UnicomAccount.getInstance().init(app, "wxh-client", "wxh-secret", "wx-app-id", "qq-app-id", "weibo-app-id", "",
                "https://account.bol.wo.cn", 11);
        await(() -> UnicomAccount.getInstance().getLoginConfig().syncNetConfig);
        return Robolectric.setupActivity(Activity.class);
    }

    /**
     * Lets the requests on their way answer. The app's own start asks for the login config before the
     * test sets up the stand-in; that answer must not arrive after the SDK is set up again and
     * overwrite its config.
     */
    static void answerPendingRequests() throws InterruptedException {
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> {
            boolean quiet = requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            return quiet && requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
        });
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {new Signature("0102")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The screen the app is asked to open next, created as Android would. */
    static <T extends Activity> T opened(Class<T> type) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return shown(type, intent);
    }

    /** A screen brought up as Android would; it is destroyed when the test ends, as Android does when the app closes. */
    static <T extends Activity> T shown(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens the test brought up, so none of their countdowns ticks into the next test. */
    @After
    public void destroyScreens() {
        destroyShown();
    }

    static void destroyShown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Hands a finished screen's result to the screen that started it for a result. */
    static void returnResult(Activity caller, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Logs mobile in through the SDK's SMS calls, with the code the stand-in sent. */
    static void login(String mobile) throws InterruptedException {
        int[] code = {0};
        UnicomAccount.getInstance().getSMSCodeForLogin(mobile, "1", "", (c, msg) -> code[0] = c);
        await(() -> code[0] != 0);
        UnicomAccount.getInstance().smsCodeLogin(mobile, AccountServer.smsCode(mobile), (c, msg, way) -> code[0] = c + 1);
        await(() -> code[0] == 201);
    }
}
