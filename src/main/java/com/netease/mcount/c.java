package com.netease.mcount;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Counts the app's heartbeats per app key and channel.
 */
public class c {

	/**
	 * True when counting must stop: without an app key or channel there is nothing to count for.
	 */
	public static boolean a(Context context, String appKey, String channel) {
		// The context is not used.
		return TextUtils.isEmpty(appKey) || TextUtils.isEmpty(channel);
	}

	/**
	 * Records one count, in the foreground or the background one.
	 */
	public static void a(Context context, String appKey, String channel, boolean runningForeground) {
		b store = b.a(appKey, channel).a(context);
		String key = runningForeground ? "count_foreground" : "count_background";
		SharedPreferences sp = store.c(context);
		// A key not yet stored counts from 0, so the first count is 1.
		int count = sp.getInt(key, 0) + 1;
		sp.edit().putInt(key, count).apply();
		store.c = runningForeground;
		store.b(context);
		// The message reads like "count_foreground=3".
		com.netease.mcount.d.g.a(appKey, channel, key + "=" + count);
	}
}
