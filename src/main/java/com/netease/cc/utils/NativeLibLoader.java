package com.netease.cc.utils;

import android.util.Log;

/**
 * Loads the CC record engine's native library once for the classes that bind to it. When it is missing, the
 * failure is logged and their native calls fail later.
 */
public class NativeLibLoader {
    private static final String TAG = "NativeLibLoader";
    private static final String LIB_NAME = "ccrecord";
    /**
     * Read and written only inside load, under the class monitor.
     */
    private static boolean loaded;

    public static synchronized void load() {
        if (loaded) {
            return;
        }
        // Set before the attempt, so a failed load is logged once and never tried again.
        loaded = true;
        try {
            System.loadLibrary(LIB_NAME);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "native code library failed to load " + LIB_NAME + "\n" + e);
        }
    }
}
