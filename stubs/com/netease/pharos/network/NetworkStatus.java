package com.netease.pharos.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.netease.pharos.Utils;

/**
 * Stands in for the Pharos network status: a small working replacement that reads the default
 * network from ConnectivityManager. getNetwork gives "wifi", "mobile" or "none"; getNetworkType
 * the transport ("wifi", "cellular", "ethernet", "other" or "none").
 */
public class NetworkStatus {
    private static NetworkStatus sInstance = null;
    private String mNetwork = "none";
    private String mNetworkType = "none";

    public static synchronized NetworkStatus getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkStatus();
        }
        return sInstance;
    }

    public void init() {
        onChanged();
    }

    public synchronized void onChanged() {
        NetworkCapabilities caps = capabilities(Utils.getApplication());
        if (caps == null) {
            mNetwork = "none";
            mNetworkType = "none";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            mNetwork = "wifi";
            mNetworkType = "wifi";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            mNetwork = "mobile";
            mNetworkType = "cellular";
        } else {
            mNetwork = "none";
            mNetworkType = caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ethernet" : "other";
        }
    }

    public synchronized String getNetwork() {
        return mNetwork;
    }

    public synchronized String getNetworkType() {
        return mNetworkType;
    }

    /**
     * "1" when the default network goes through a VPN, else "0".
     */
    public String getVPNStatus(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) ? "1" : "0";
    }

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }
}
