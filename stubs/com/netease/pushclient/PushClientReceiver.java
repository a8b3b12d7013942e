package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stands in for the push SDK's receiver base: the app's subclass, declared in the manifest, gets
 * the SDK's broadcasts; a new device id (action ACTION_NEW_DEVID, extra "devid") goes to
 * onGetNewDevId, and a local notification's alarm (NativePushManager.ACTION_ALARM) is shown.
 */
public abstract class PushClientReceiver extends BroadcastReceiver {
	public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";

	@Override
	public void onReceive(Context context, Intent intent) {
		PushManager.attach(context);
		if (ACTION_NEW_DEVID.equals(intent.getAction())) {
			String devId = intent.getStringExtra("devid");
			if (devId != null) {
				onGetNewDevId(context, devId);
			}
		} else if (NativePushManager.ACTION_ALARM.equals(intent.getAction())) {
			NativePushManager.onAlarm(context, intent);
		}
	}

	public abstract void onGetNewDevId(Context context, String newDevId);
}
