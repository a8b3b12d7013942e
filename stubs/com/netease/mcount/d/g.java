package com.netease.mcount.d;

import android.util.Log;

/**
 * Stands in for the MCount SDK's log helper: a message tagged with the app key and channel.
 */
public class g {
	public static void a(String appKey, String channel, String msg) {
		Log.i("MCount", "[" + appKey + "," + channel + "] " + msg);
	}
}
