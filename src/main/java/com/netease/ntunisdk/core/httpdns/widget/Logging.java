package com.netease.ntunisdk.core.httpdns.widget;

import android.util.Log;

/**
 * Log helper of the widget classes.
 */
public class Logging {

    private static final String TAG = "NetUtils";

    public static void logStacktrace(Throwable e) {
        // The whole trace goes out as one warning under NetUtils.
        Log.w(TAG, Log.getStackTraceString(e));
    }
}
