package com.netease.pushclient;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

/**
 * Stands in for the push SDK's manager (remote push): a plain stand-in. There is no push server
 * here, so init gives the device an id of its own (kept in prefs "ngpush_standin") and reports
 * success on the main thread, subscribe answers that the service is unavailable, and the other
 * calls are logged under the tag "PushManager". Notification settings and channels are the
 * system's own.
 */
public class PushManager {
	private static final String TAG = "PushManager";

	static Context sContext = null;
	private static String sDevId = null;
	private static int sNiepushMode = 1;
	private static OnSubscriberListener sSubscriberListener = null;

	public interface PushManagerCallback {
		void onInitSuccess();

		void onInitFailed(String error);
	}

	static void attach(Context context) {
		if (context != null) {
			sContext = context.getApplicationContext();
		}
	}

	public static void init(Context context, final PushManagerCallback callback) {
		Handler main = new Handler(Looper.getMainLooper());
		if (context == null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.onInitFailed("context is null");
				}
			});
			return;
		}
		attach(context);
		SharedPreferences sp = sContext.getSharedPreferences("ngpush_standin", Context.MODE_PRIVATE);
		String devId = sp.getString("devid", null);
		if (devId == null) {
			devId = UUID.randomUUID().toString();
			sp.edit().putString("devid", devId).apply();
		}
		sDevId = devId;
		main.post(new Runnable() {
			@Override
			public void run() {
				callback.onInitSuccess();
			}
		});
	}

	public static String getDevId() {
		return sDevId;
	}

	public static String getSdkVersion() {
		return "standin";
	}

	public static void setNiepushMode(int mode) {
		sNiepushMode = mode;
		Log.i(TAG, "setNiepushMode " + mode);
	}

	public static void startService() {
		Log.i(TAG, "startService mode " + sNiepushMode);
	}

	public static void applicationLifeListen(Application application) {
		Log.i(TAG, "applicationLifeListen");
	}

	public static void enableSound(boolean enable) {
		Log.i(TAG, "enableSound " + enable);
	}

	public static void enableVibrate(boolean enable) {
		Log.i(TAG, "enableVibrate " + enable);
	}

	public static void enableRepeatProtect(boolean enable) {
		Log.i(TAG, "enableRepeatProtect " + enable);
	}

	public static void setRepeatProtectInterval(int interval) {
		Log.i(TAG, "setRepeatProtectInterval " + interval);
	}

	public static void setSubscriberListener(OnSubscriberListener listener) {
		sSubscriberListener = listener;
	}

	public static void subscribe(String serviceId, String aid, String uid, String roleId, String subscriber) {
		Log.i(TAG, "subscribe " + serviceId + "," + aid + "," + uid + "," + roleId + "," + subscriber);
		if (sSubscriberListener != null) {
			sSubscriberListener.SubscriberDone(-1, "push service unavailable", "");
		}
	}

	public static boolean checkNotifySetting() {
		if (sContext == null) {
			return false;
		}
		NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		return nm.areNotificationsEnabled();
	}

	public static void goToNotificationSetting() {
		if (sContext == null) {
			return;
		}
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
		intent.putExtra(Settings.EXTRA_APP_PACKAGE, sContext.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sContext.startActivity(intent);
	}

	public static void createPushChannel(String groupId, String groupName, String channelId, String channelName,
										 boolean vibrate, boolean lights, boolean enableSound, String sound) {
		if (sContext == null) {
			Log.e(TAG, "createPushChannel before init");
			return;
		}
		NotificationManager nm = (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
		NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
		channel.setGroup(groupId);
		channel.enableVibration(vibrate);
		channel.enableLights(lights);
		if (!enableSound) {
			channel.setSound(null, null);
		} else if (sound != null) {
			channel.setSound(Uri.parse(sound), new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
		}
		nm.createNotificationChannel(channel);
	}

	public static void reportNotificationOpened(Context context, String reqid) {
		Log.i(TAG, "reportNotificationOpened " + reqid);
	}

	public static void reportNotificationOpened(Context context, String reqid, String ext) {
		Log.i(TAG, "reportNotificationOpened " + reqid + " " + ext);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.i(TAG, "onRequestPermissionsResult " + requestCode);
	}
}
