package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zennelia.chinaunicom.wxh.MainActivity;
import com.zennelia.chinaunicom.wxh.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** J18: network changes reported on a ConnectivityManager thread reach the screens' tips and toasts. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTipsTest {
    @BeforeClass
    public static void up() { StubServer.start(); }

    @AfterClass
    public static void down() { StubServer.stop(); }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void onCallbackThread(Runnable report) throws Throwable {
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(report);
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        if (failure[0] != null) throw failure[0];
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tipsAndToastFollowTheNetwork() throws Throwable {
        RuntimeEnvironment.getApplication().getSharedPreferences("wxh", 0).edit().putBoolean("isfirstuse", false).commit();
        final FragmentActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> a.getSupportFragmentManager().findFragmentByTag("mainFragment") != null);
        // The application flow's ID-card screen observes the network too.
        ((HomeFragment) a.getSupportFragmentManager().findFragmentByTag("mainFragment").getChildFragmentManager()
                .findFragmentByTag("meFragment")).onActionResult(3, 0, "");
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = a.findViewById(R.id.idcard_text_network_tip);
        String shown = tip.getText().toString();
        NetworkChangeCallback callback = null;
        for (ConnectivityManager.NetworkCallback c : shadowOf(a.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            if (c instanceof NetworkChangeCallback) callback = (NetworkChangeCallback) c;
        }
        final NetworkChangeCallback network = callback;
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);

        onCallbackThread(() -> network.onAvailable(null));
        assertEquals(shown, tip.getText().toString());
        onCallbackThread(() -> network.onLost(null));
        assertEquals("网络已中断，当前无法申请小号", tip.getText().toString());
        onCallbackThread(() -> network.onCapabilitiesChanged(null, wifi));
        assertEquals("网络已切换，当前网络为wifi网络", tip.getText().toString());
        assertEquals("温馨提示：您当前的网络环境正在切换为wifi网络", ShadowToast.getTextOfLatestToast());
    }
}
