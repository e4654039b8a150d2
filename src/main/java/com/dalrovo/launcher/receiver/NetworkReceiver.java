/*
 * Turns Wi-Fi state and connectivity broadcasts into a NetworkState and hands it to every
 * NetworkObservable observer. Only Wi-Fi CONNECTED or DISCONNECTED states and all connectivity
 * changes cause a notification. The state sent is then read from the active network, and the SSID
 * is added when that network is a connected Wi-Fi network.
 */
package com.dalrovo.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.dalrovo.launcher.bean.NetworkState;
import com.dalrovo.launcher.observable.NetworkObservable;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkState networkState = new NetworkState();
        boolean isNeedSendBroadcast = false;
        // Intermediate Wi-Fi states, such as connecting, leave the flag false, and nothing is
        // sent.
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo netinfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (netinfo != null) {
                if (NetworkInfo.DetailedState.DISCONNECTED.equals(netinfo.getDetailedState()) || NetworkInfo.DetailedState.CONNECTED.equals(netinfo.getDetailedState())) {
                    isNeedSendBroadcast = true;
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            isNeedSendBroadcast = true;
            // The ethernet type taken from the extra is only a first value; when an active network
            // exists, its type below replaces it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                int nettype = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, 0);
                if (nettype == ConnectivityManager.TYPE_ETHERNET) {
                    networkState.type = ConnectivityManager.TYPE_ETHERNET;
                }
            }
        }

        if (isNeedSendBroadcast) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            // With no active network, isConnected and type keep whatever NetworkState starts with,
            // or ethernet if it was set above. Observers are still notified in that case.
            if (networkInfo != null) {
                networkState.isConnected = networkInfo.isConnected();
                networkState.type = networkInfo.getType();
                if (networkState.isConnected && networkState.type == ConnectivityManager.TYPE_WIFI) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                    String ssid = connectionInfo.getSSID();
                    // A readable SSID comes wrapped in double quotes, which are stripped here, so
                    // "Home" becomes Home. An unquoted value is kept as it is.
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    networkState.connectedWifi = ssid;
                }
            }

            // setChanged must come first, or notifyObservers returns without calling anyone.
            // Observers run synchronously inside onReceive.
            NetworkObservable.getInstance().setChanged();
            NetworkObservable.getInstance().notifyObservers(networkState);
        }
    }
}
