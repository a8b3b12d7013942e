package com.netease.cc.utils;

import android.util.Log;

/**
 * Log of the CC record SDK. Messages below the level set with setLogLevel are dropped: 1 debug, 2 info, 3 error.
 */
public class CCLogger {
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_ERROR = 3;

    /**
     * Level 0 or below logs everything; above 3 logs nothing.
     */
    private static volatile int logLevel = LEVEL_DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String tag, String msg) {
        if (logLevel <= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (logLevel <= LEVEL_INFO) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (logLevel <= LEVEL_ERROR) {
            Log.e(tag, msg);
        }
    }

    /**
     * Same as e, at the error level.
     */
    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
