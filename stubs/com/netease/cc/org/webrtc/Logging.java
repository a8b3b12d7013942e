/* Stand-in for the logger of the WebRTC voice engine that CC ships under this package (not available here):
 * writes to the Android log. */
package com.netease.cc.org.webrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
