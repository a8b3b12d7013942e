package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stands in for the push SDK's local notifications: a small replacement that schedules each
 * started alarm with AlarmManager, as a broadcast of ACTION_ALARM carrying the id, title, text and
 * data. It needs the context that PushManager.init gives it. The rule is one of: once n seconds
 * later, once on a date, on week days (bit 0 is Monday), on month days (bit 0 is day 1), or else
 * the next time of day; date and day rules use the time set by setAlarmTime. When an alarm goes off,
 * the receiver shows its notification, which opens the app, and a week or month rule is armed again.
 */
public class NativePushManager {
	private static final String TAG = "NativePushManager";
	public static final String ACTION_ALARM = "com.netease.pushclient.LOCAL_ALARM";
	private static final String CHANNEL = "ngpush_local";

	private static final Map<String, Alarm> sAlarms = new HashMap<>();

	private static class Alarm {
		String title;
		String inform;
		String data;
		int hour = -1;
		int min;
		int sec;
		TimeZone zone = TimeZone.getDefault();
		int laterSec = -1;
		int year = -1;
		int month;
		int day;
		int weekMask;
		int monthMask;
		long at;
	}

	public static synchronized void newAlarm(String id, String title, String inform, String data) {
		Alarm alarm = new Alarm();
		alarm.title = title;
		alarm.inform = inform;
		alarm.data = data;
		sAlarms.put(id, alarm);
	}

	public static synchronized void setAlarmTime(String id, int hour, int min, int sec, String timeZone) {
		Alarm alarm = sAlarms.get(id);
		if (alarm != null) {
			alarm.hour = hour;
			alarm.min = min;
			alarm.sec = sec;
			if (!TextUtils.isEmpty(timeZone)) {
				alarm.zone = TimeZone.getTimeZone(timeZone);
			}
		}
	}

	public static synchronized void setOnceLater(String id, int seconds) {
		Alarm alarm = sAlarms.get(id);
		if (alarm != null) {
			alarm.laterSec = seconds;
		}
	}

	public static synchronized void setOnce(String id, int year, int month, int day) {
		Alarm alarm = sAlarms.get(id);
		if (alarm != null) {
			alarm.year = year;
			alarm.month = month;
			alarm.day = day;
		}
	}

	public static synchronized void setWeekRepeat(String id, int mask) {
		Alarm alarm = sAlarms.get(id);
		if (alarm != null) {
			alarm.weekMask = mask;
		}
	}

	public static synchronized void setMonthRepeat(String id, int mask) {
		Alarm alarm = sAlarms.get(id);
		if (alarm != null) {
			alarm.monthMask = mask;
		}
	}

	/**
	 * False for an unknown id, no context, or a rule with no time to come.
	 */
	public static synchronized boolean startAlarm(String id) {
		return arm(id, System.currentTimeMillis());
	}

	/** Sets the alarm of id for the first time of its rule after the given time. */
	private static boolean arm(String id, long after) {
		Alarm alarm = sAlarms.get(id);
		Context context = PushManager.sContext;
		if (alarm == null || context == null) {
			return false;
		}
		long at = nextTime(alarm, after);
		if (at < 0) {
			return false;
		}
		alarm.at = at;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(context, id, alarm));
		Log.i(TAG, "startAlarm " + id + " at " + at);
		return true;
	}

	public static synchronized void removeAlarm(String id) {
		Alarm alarm = sAlarms.remove(id);
		Context context = PushManager.sContext;
		if (alarm != null && context != null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent(context, id, alarm));
		}
	}

	public static synchronized void removeAllAlarms() {
		for (String id : sAlarms.keySet().toArray(new String[0])) {
			removeAlarm(id);
		}
	}

	/** The alarm of id went off: its notification opens the app's launcher activity. */
	static synchronized void onAlarm(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		nm.notify(id, 0, new NotificationCompat.Builder(context, CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("inform"))
				.setContentIntent(PendingIntent.getActivity(context, id.hashCode(), open, PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true)
				.build());
		Alarm alarm = sAlarms.get(id);
		if (alarm != null && (alarm.weekMask != 0 || alarm.monthMask != 0)) {
			arm(id, Math.max(System.currentTimeMillis(), alarm.at));
		}
	}

	private static PendingIntent pendingIntent(Context context, String id, Alarm alarm) {
		Intent intent = new Intent(ACTION_ALARM);
		intent.setPackage(context.getPackageName());
		intent.putExtra("id", id);
		intent.putExtra("title", alarm.title);
		intent.putExtra("inform", alarm.inform);
		intent.putExtra("data", alarm.data);
		return PendingIntent.getBroadcast(context, id.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static long nextTime(Alarm alarm, long now) {
		if (alarm.laterSec >= 0) {
			return now + alarm.laterSec * 1000L;
		}
		if (alarm.hour < 0) {
			return -1;
		}
		Calendar cal = Calendar.getInstance(alarm.zone);
		cal.setTimeInMillis(now);
		cal.set(Calendar.HOUR_OF_DAY, alarm.hour);
		cal.set(Calendar.MINUTE, alarm.min);
		cal.set(Calendar.SECOND, alarm.sec);
		cal.set(Calendar.MILLISECOND, 0);
		if (alarm.year >= 0) {
			cal.set(alarm.year, alarm.month - 1, alarm.day);
			return cal.getTimeInMillis() > now ? cal.getTimeInMillis() : -1;
		}
		for (int i = 0; i < 62; ++i) {
			if (cal.getTimeInMillis() > now) {
				int weekBit = 1 << ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7);
				int monthBit = 1 << (cal.get(Calendar.DAY_OF_MONTH) - 1);
				if ((alarm.weekMask == 0 && alarm.monthMask == 0)
						|| (alarm.weekMask & weekBit) != 0 || (alarm.monthMask & monthBit) != 0) {
					return cal.getTimeInMillis();
				}
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}
}
