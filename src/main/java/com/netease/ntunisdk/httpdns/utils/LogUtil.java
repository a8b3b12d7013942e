/*
 * Static logging wrapper that writes each message to the Android log under one tag, only while
 * isDebug is true. initDebug turns logging on from a marker: if external storage is mounted and a
 * debug_log path under .data/ntUniSDK/base exists, isDebug becomes true. setDebug(boolean) sets
 * the flag directly.
 */
package com.netease.ntunisdk.httpdns.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LogUtil {
    
    private static final String TAG = "HttpDNS";
    /**
     * Public and mutable, so any code can flip it.
     */
    public static boolean isDebug = false;
    
    public static void v(String str) {
        if (isDebug) { Log.v(TAG, str); }
    }
    public static void d(String str) {
        if (isDebug) { Log.d(TAG, str); }
    }
    public static void i(String str) {
        if (isDebug) { Log.i(TAG, str); }
    }
    public static void w(String str) {
        if (isDebug) { Log.w(TAG, str); }
    }
    public static void e(String str) {
        if (isDebug) { Log.e(TAG, str); }
    }
    public static void setDebug(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }
    public static void initDebug() {
        if (!isDebug) {
            // Reached only while the flag is false, so an earlier setDebug(true) is never undone
            // here.
            LogUtil.setDebug();
        }
    }

    public static void setDebug() {
        // Reset first, so unmounted storage, a missing path or an exception leaves logging off;
        // the trace lines bypass the flag.
        isDebug = false;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        File.separator + ".data" + File.separator + "ntUniSDK" + File.separator + "base" + File.separator + "debug_log";
                File re_file = new File(dirPath);
                if (re_file.exists()) {
                    Log.d ("trace","LogUtil [" + "setDebug] exist file = "+ re_file.getAbsolutePath());
                    isDebug = true;
                }
            }
        } catch (Exception e) {
            Log.d ("trace","LogUtil [" + "setDebug] Exception =" + e.toString());
            e.printStackTrace();
        }
        Log.d ("trace","LogUtil [" + "setDebug] mIsDebug =" + isDebug);
    }
}
