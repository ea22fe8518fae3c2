package app.model;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;

/**
 * Fed by NetworkChangeCallback from a ConnectivityManager thread. Observers show toasts and touch
 * views, so they are notified on the main thread. They take any Boolean as "network interrupted"
 * and a String as the name of the network switched to.
 */
public class NetworkMonitor extends Observable {
    private static final NetworkMonitor instance = new NetworkMonitor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String networkType;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return instance;
    }

    /**
     * Only a lost network is passed on; a network coming back is announced by setNetworkType once
     * it is validated.
     */
    public void setConnected(boolean connected) {
        if (!connected) {
            networkType = null;
            post(Boolean.FALSE);
        }
    }

    /**
     * Passed on when the type differs from the last one, as capability changes repeat for the same
     * network.
     */
    public void setNetworkType(String type) {
        if (!type.equals(networkType)) {
            networkType = type;
            post(type);
        }
    }

    private void post(final Object value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(value);
            }
        });
    }
}
