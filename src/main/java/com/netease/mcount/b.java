package com.netease.mcount;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The counting state of one app key and channel, kept in prefs: b is the delay between two counts
 * in milliseconds, c whether the app ran in the foreground at the last count.
 */
public class b {
	/**
	 * One instance per prefs name, so every caller for a key and channel shares the same fields.
	 */
	private static final Map<String, b> sStores = new HashMap<>();

	private final String mName;
	/**
	 * 5 minutes, 300000 ms, until a stored delay is loaded.
	 */
	public long b = 5 * 60 * 1000L;
	public boolean c = true;

	private b(String name) {
		mName = name;
	}

	public static synchronized b a(String appKey, String channel) {
		String name = "mcount_" + appKey + "_" + channel;
		b store = sStores.get(name);
		if (store == null) {
			store = new b(name);
			sStores.put(name, store);
		}
		return store;
	}

	/**
	 * Loads the stored values and returns this.
	 */
	public synchronized b a(Context context) {
		SharedPreferences sp = context.getSharedPreferences(mName, Context.MODE_PRIVATE);
		// A missing key keeps the value already in memory.
		b = sp.getLong("delay", b);
		c = sp.getBoolean("foreground", c);
		return this;
	}

	synchronized void b(Context context) {
		context.getSharedPreferences(mName, Context.MODE_PRIVATE).edit()
				.putLong("delay", b).putBoolean("foreground", c).apply();
	}

	/**
	 * The same file also holds the counts that c writes.
	 */
	SharedPreferences c(Context context) {
		return context.getSharedPreferences(mName, Context.MODE_PRIVATE);
	}
}
