package com.netease.pharos;

import android.util.Log;

/**
 * Log helper of Pharos.
 */
public class LogUtil {
    /**
     * Always forwards to Log.d with no level switch, so messages are not filtered here.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
