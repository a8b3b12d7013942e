/*
 * Sends Android log output only while a static debug flag is on, and the flag starts off until
 * setDebug(true) is called. Overloads that take a format run String.format only when arguments are
 * given. Overloads that take a plain message drop null or empty text, and the one-argument
 * overloads use the fixed OverseaCPT tag. The Throwable overload logs whatever the flag says.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    private static final String LOG_TAG = "OverseaCPT";

    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        Logger.isDebug = debug;
    }

    /**
     * Formatting runs only inside the flag check, so disabled calls skip it; d(tag, "id=%d", 5)
     * logs "id=5".
     */
    public static void d(String tag, String format, Object... args) {
        if ( isDebug ) {
            String message = createMsg(format, args);
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String format, Object... args) {
        if ( isDebug ) {
            String message = createMsg(format, args);
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String format, Object... args) {
        if ( isDebug ) {
            String message = createMsg(format, args);
            Log.e(tag, message);
        }
    }

    public static void d(String tag, String message) {
        // The empty check runs before the flag, so null or "" never reaches Log even in debug.
        if ( TextUtils.isEmpty(message) ) {
            return;
        }
        if ( isDebug ) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if ( TextUtils.isEmpty(message) ) {
            return;
        }
        if ( isDebug ) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if ( TextUtils.isEmpty(message) ) {
            return;
        }
        if ( isDebug ) {
            Log.e(tag, message);
        }
    }

    public static void d(String message) {
        if ( TextUtils.isEmpty(message) ) {
            return;
        }
        if ( isDebug ) {
            Log.d(LOG_TAG, message);
        }
    }

    public static void w(String message) {
        if ( TextUtils.isEmpty(message) ) {
            return;
        }
        if ( isDebug ) {
            Log.w(LOG_TAG, message);
        }
    }

    public static void e(String message) {
        if ( TextUtils.isEmpty(message) ) {
            return;
        }
        if ( isDebug ) {
            Log.e(LOG_TAG, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        // This overload checks neither isDebug nor an empty message.
        Log.e(tag, message, throwable);
    }

    private static String createMsg(String format, Object... args) {
        // With no args the format comes back raw, so a literal % in it is never parsed and cannot
        // throw.
        if ( args.length == 0 ) {
            return format;
        }
        return String.format(format, args);
    }
}
