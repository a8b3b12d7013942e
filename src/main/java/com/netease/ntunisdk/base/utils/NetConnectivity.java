/*
 * Asks ConnectivityManager for the active NetworkInfo and maps its legacy type constant to a short
 * label.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectivity {

    /**
     * "wifi", "mobile" or "other" for the active network, or "none" when there is no connected
     * network.
     */
    public static String getNetworkType(Context context) {
        // Any exception, such as a SecurityException when the app lacks network-state permission,
        // is printed and falls through to "none".
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                int type = info.getType();
                // Types other than Wi-Fi and mobile, such as Ethernet, give "other".
                return type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "none";
    }
}
