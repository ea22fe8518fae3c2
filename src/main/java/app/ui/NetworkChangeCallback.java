/*
 * Keeps the shared NetworkMonitor singleton in step with system connectivity events: availability
 * and loss set its connected flag, and validated capability changes set its network type label.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.model.NetworkMonitor;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        NetworkMonitor.getInstance().setConnected(true);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities);
        // Only validated networks update the type. Wi-Fi is tested before cellular, so a network
        // with both transports gets the Wi-Fi label, and onLost does not clear the type.
        if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                NetworkMonitor.getInstance().setNetworkType("wifi网络");

            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                NetworkMonitor.getInstance().setNetworkType("移动数据网络");

            } else {
                NetworkMonitor.getInstance().setNetworkType("其他网络");
            }
        }
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        NetworkMonitor.getInstance().setConnected(false);
    }

}
