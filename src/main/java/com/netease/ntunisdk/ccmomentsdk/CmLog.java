package com.netease.ntunisdk.ccmomentsdk;

import android.util.Log;

/**
 * Log of the cc_moment module: the method name, then the parts of the message joined, e.g.
 * d(TAG, "extendFunc", "code: ", 3) logs "[extendFunc] code: 3".
 */
public class CmLog {

    public static void d(String tag, String method, Object... parts) {
        Log.d(tag, message(method, parts));
    }

    public static void e(String tag, String method, Object... parts) {
        Log.e(tag, message(method, parts));
    }

    public static void e2(String tag, String method, Throwable throwable) {
        // The throwable's stack trace goes to the log after the method tag.
        Log.e(tag, message(method), throwable);
    }

    private static String message(String method, Object... parts) {
        StringBuilder sb = new StringBuilder("[").append(method).append("] ");
        for (Object part : parts) {
            // Parts are joined with no separator, so callers add their own spaces; a null part
            // adds "null".
            sb.append(part);
        }
        return sb.toString();
    }
}
