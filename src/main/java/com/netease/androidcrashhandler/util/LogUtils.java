/*
 * Static helpers that pass a tag and message straight to Android's Log at the debug, info, warning
 * or error level.
 */
package com.netease.androidcrashhandler.util;

import android.util.Log;

/**
 * Log helper of the crash handler parts.
 */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
