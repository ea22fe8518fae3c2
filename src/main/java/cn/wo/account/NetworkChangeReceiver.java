/*
 * Sorts the device's connection into none, WiFi or mobile on each broadcast it receives. It stores
 * the result in the static networkType shared by all instances and passes it to the listener if
 * one is set.
 */
package cn.wo.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	public static final int TYPE_NONE = 0;    //无网
	public static final int TYPE_WIFI = 1;    //网络环境是wifi
	public static final int TYPE_MOBILE = 2;  //网络环境是移动网络
	
	public static int networkType;
	public static boolean changed = false;

	private NetworkStateListener listener;

	public void setListener(NetworkStateListener listener) {
		this.listener = listener;
	}

	public interface NetworkStateListener {
    	void onNetworkChanged(int networkType);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		// With no active network, a mobile network that is connected or connecting wins over WiFi.
		if(activeNetworkInfo == null) { //无活动网络时分别检查移动网络和WiFi
			if(net != null && (net.isConnected() ||
					net.isConnectedOrConnecting())) {
				networkType = TYPE_MOBILE;
			}else if(wifi != null && (wifi.isConnected() ||
					wifi.isConnectedOrConnecting())){
				networkType = TYPE_WIFI;
			}else {
				networkType = TYPE_NONE;
			}
		}else if(activeNetworkInfo.isConnected() ||
				activeNetworkInfo.isConnectedOrConnecting()){
			// An active connection counts as mobile only when the mobile network is connected or
			// connecting; any other active type, WiFi or not, is reported as TYPE_WIFI.
			if(net != null && (net.isConnected() ||
					net.isConnectedOrConnecting())) {
				networkType = TYPE_MOBILE;
			}else{
				networkType = TYPE_WIFI;  //移动网络未连接
			}
		}else {
			networkType = TYPE_NONE;
		}

		if (listener != null){
			listener.onNetworkChanged(networkType);
		}
	}
}
