package cn.wo.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.server.AccountServer;

/** Steps the account SDK tests share: init as the app does, SMS login, waiting on the main looper. */
public final class AccountSteps {
    private AccountSteps() {
    }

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

    public static void login(String mobile) throws InterruptedException {
        int[] code = {0};
        UnicomAccount.getInstance().getSMSCodeForLogin(mobile, "1", "", (c, msg) -> code[0] = c);
        await(() -> code[0] != 0);
        UnicomAccount.getInstance().smsCodeLogin(mobile, AccountServer.smsCode(mobile), (c, msg, way) -> code[0] = c + 1);
        await(() -> code[0] == 201);
    }
}
