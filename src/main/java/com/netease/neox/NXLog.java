package com.netease.neox;

import android.util.Log;

/**
 * Log helper of the NeoX plugins; the level is written in front of the message.
 */
public class NXLog {
	private static final String TAG = "NXLog";

	public static void i(int level, String msg) {
		// Level 2 and "ready" give "[2] ready".
		Log.i(TAG, "[" + level + "] " + msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void logException(Throwable t) {
		Log.e(TAG, "exception", t);
	}
}
