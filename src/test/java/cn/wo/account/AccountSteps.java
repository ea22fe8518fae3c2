package cn.wo.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServer;
import stubs.server.StubServer;

/** Steps the account SDK tests share: the stand-in server, init as the app does, SMS login, waiting. */
public final class AccountSteps {
    public static final ExternalResource SERVER = new ExternalResource() {
        protected void before() {
            StubServer.start();
        }

        protected void after() {
            StubServer.stop();
        }
    };

    public static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    public static void init() {
        UnicomAccount.getInstance().init(RuntimeEnvironment.getApplication(), "client", "secret", "", "", "", "",
                "https://account.bol.wo.cn", 11);
    }

    /** Logs mobile in with the SMS code the stand-in sent. */
    public static void login(String mobile) throws InterruptedException {
        int[] code = {0};
        UnicomAccount.getInstance().getSMSCodeForLogin(mobile, "1", "", (c, msg) -> code[0] = c);
        await(() -> code[0] != 0);
        UnicomAccount.getInstance().smsCodeLogin(mobile, AccountServer.smsCode(mobile), (c, msg, way) -> code[0] = c + 1);
        await(() -> code[0] == 201);
    }
}
