// Stands in for the device-info cache of the UniSDK core security library (not available): the
// type of the active network, read from the ConnectivityManager of the running application.
package com.netease.ntunisdk.core.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceInfoCache {

    /**
     * -1 when there is no connected network (or no application yet), else a ConnectivityManager
     * TYPE_* value.
     */
    public static int getNetworkTypeInt() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}
