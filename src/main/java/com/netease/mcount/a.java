package com.netease.mcount;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules the next count of one app key and channel: an alarm that starts the counting service
 * again with the key ("0"), the channel ("1") and the delay ("3").
 */
public class a {
	private final String mAppKey;
	private final String mChannel;

	private a(String appKey, String channel) {
		mAppKey = appKey;
		mChannel = channel;
	}

	public static a a(String appKey, String channel) {
		return new a(appKey, channel);
	}

	private PendingIntent c(Context context, Class<?> cls, String action, long delay) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtra("0", mAppKey);
		intent.putExtra("1", mChannel);
		intent.putExtra("3", delay);
		// The request code is per key and channel, so each pair has one alarm and scheduling again
		// replaces it; FLAG_UPDATE_CURRENT puts the new extras in.
		return PendingIntent.getService(context, (mAppKey + "_" + mChannel).hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Starts the service again after delay milliseconds, and keeps the delay.
	 */
	public void a(Context context, long delay, Class<?> cls, String action) {
		// Loads the stored state first, so saving the delay keeps the stored foreground flag.
		b store = b.a(mAppKey, mChannel).a(context);
		store.b = delay;
		store.b(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Elapsed time since boot, so changing the wall clock does not move the alarm, and it
		// wakes a sleeping device.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
				c(context, cls, action, delay));
	}

	/**
	 * Cancels the scheduled start.
	 */
	public void b(Context context, Class<?> cls, String action) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Extras do not count when pending intents are matched, so a delay of 0 still finds the
		// alarm set with the same class and action.
		am.cancel(c(context, cls, action, 0));
	}
}
