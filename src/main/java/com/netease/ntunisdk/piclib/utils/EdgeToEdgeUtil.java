/*
 * Sets a static flag once the device runs API 35 (VANILLA_ICE_CREAM) or newer and the app's
 * targetSdkVersion is also at least 35.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;
import android.os.Build;

public class EdgeToEdgeUtil {

    /**
     * Starts false, and check only ever sets it to true.
     */
    public static boolean useNewFeature = false;

    public static void check(Context c){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
                if (c.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    useNewFeature = true;
                }
            }
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

}
