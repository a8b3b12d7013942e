package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NetConnectivity {

    /**
     * The type name of the active network in lower case ("wifi", "mobile", ...), or "none" when
     * there is no connected network.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getTypeName().toLowerCase(Locale.US);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "none";
    }
}
