/*
 * Sends each line both to the Android log, unfiltered, and to LogManager's file, where lines below
 * the level given to init are dropped. The level numbers 0 to 4 passed here run from verbose to
 * error.
 */
package com.netease.cc.screen_record.codec.log;

import android.util.Log;

/**
 * Writes a line to the Android log and to the LogManager's file.
 */
public class LogUtil {
    public static void v(String tag, String content) {
        Log.v(tag, content);
        LogManager.getInstance().write(0, "V", tag, content);
    }

    public static void d(String tag, String content) {
        Log.d(tag, content);
        LogManager.getInstance().write(1, "D", tag, content);
    }

    public static void i(String tag, String content) {
        Log.i(tag, content);
        LogManager.getInstance().write(2, "I", tag, content);
    }

    public static void w(String tag, String content) {
        Log.w(tag, content);
        LogManager.getInstance().write(3, "W", tag, content);
    }

    public static void e(String tag, String content) {
        Log.e(tag, content);
        LogManager.getInstance().write(4, "E", tag, content);
    }
}
