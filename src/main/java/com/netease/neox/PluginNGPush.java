/*
 * Bridges a push notification service to native code: it starts the push client, forwards
 * subscriptions and settings, schedules local alarm notifications and hands opened notifications
 * to the native side. A notification can arrive in two ways: through onCreate when a tap launches
 * the app, or through onNewIntent when the app is already running. Both feed onPushNotification,
 * which may report the open and then calls NativeOnNotification. onCreate stores the Activity that
 * onPushNotification and startNGPush later use, so it has to run first. startNGPush is
 * asynchronous, so the init flag and the device id become available only once onInitSuccess fires.
 */
package com.netease.neox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.neox.ngpush.R;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.OnSubscriberListener;
import com.netease.pushclient.PushManager;

import org.json.JSONObject;

public class PluginNGPush extends PluginBase
{
	//向局部变量提供Context
	private Activity m_context = null;

	//是否初始化成功
	private boolean m_is_pushmanager_init = false;

	//通道
	private int niepush_mode = 1;

	@Override
	public String getName()
	{
		return "ngpush";
	}

	/**
	 * Reporting is switched on or off by a boolean resource. When the message carries its ngpush
	 * payload, the payload is wrapped as {"ngpush": ...} and reported with the request id;
	 * otherwise only the request id is reported. A reporting failure is logged and does not stop
	 * delivery to native code.
	 */
	private void onPushNotification(NotifyMessage message) {
		NXLog.i(0, "new intent title:" + message.getTitle() + " msg:"
				+ message.getMsg() + " ext:" + message.getExt());
		if (m_context.getResources().getBoolean(R.bool.nxngpush_report_notification))
		{
			try {
				if (message.getNgpushJson() != null) {
					// report with the original content in ngpush field
					JSONObject ngpushObject = new JSONObject();

					ngpushObject.put("ngpush", message.getNgpushJson());
					PushManager.reportNotificationOpened(
							m_context,
							message.getReqid(),
							ngpushObject.toString());
				} else {
					PushManager.reportNotificationOpened(
							m_context,
							message.getReqid());
				}
			} catch (Exception ex) {
				NXLog.logException(ex);
			}
		}
		// Runs whether reporting was enabled, skipped or failed.
		NativeOnNotification(message.getTitle(), message.getMsg());
	}

	@Override
	public void onCreate(Activity ctx, Bundle savedInstanceState) {
		m_context = ctx;

		try {
			// Covers an app launched by tapping a notification; a null message means an ordinary
			// launch.
			NotifyMessage message = NotifyMessage.getFrom(ctx);
			if (message != null) {
				onPushNotification(message);
			}
		} catch (Exception ex) {
			NXLog.logException(ex);
		}
	}

	@Override
	public void onNewIntent(Activity ctx, Intent intent) {
		try {
			// Handles a notification tapped while the Activity already exists.
			NotifyMessage message = NotifyMessage.getFrom(intent);
			if (message != null) {
				onPushNotification(message);
			}
		} catch (Exception ex) {
			NXLog.logException(ex);
		}
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults)
	{
		PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void startNGPush()
	{
		// Returns before initialization finishes; everything in onInitSuccess runs later, in the
		// callback.
		PushManager.init(m_context,new PushManager.PushManagerCallback(){

			@Override
			public void onInitSuccess() {
				NXLog.i(0, "onInitSuccess niepush_mode " + niepush_mode);
				// niepush_mode is read here rather than when startNGPush is called, so a
				// setNiepushMode call made before init succeeds still takes effect.
				PushManager.setNiepushMode(niepush_mode);
				PushManager.startService();
				PushManager.applicationLifeListen(m_context.getApplication());
				PushManager.enableSound(true);
				PushManager.enableVibrate(false);
				String devId = PushManager.getDevId();
				// Set only after the service is configured, so getPushToken returns null until
				// this point, and keeps returning null if init fails.
				m_is_pushmanager_init = true;
				NXLog.i(0,"devId=" + devId);

				PushManager.setSubscriberListener(new OnSubscriberListener() {
					@Override
					public void SubscriberDone(int code, String errMsg, String body) {
						NXLog.i(0, "SubscriberDone");
					}
				});

			}

			@Override
			public void onInitFailed(String error) {
				NXLog.e("onInitFailed:" + error);

			}
		});
	}

	public void subscribe(String uid, String aid, String roleId, String serviceId, String subscriber)
	{
		NXLog.i(10, "subscribe: " + roleId + "," + serviceId);
		PushManager.subscribe(serviceId, aid, uid, roleId, subscriber);
	}

	public String getPushToken()
	{
		if (m_is_pushmanager_init)
		{
			String token = PushManager.getDevId();
			return token;
		}
		else
			return null;
	}

	public String getSDKVersion()
	{
		return PushManager.getSdkVersion();
	}

	public boolean checkNotificationPermit()
	{
		return PushManager.checkNotifySetting();
	}

	public void openNotificationSetting()
	{
		PushManager.goToNotificationSetting();
	}

	public void enableVibrate(boolean enable)
	{
		PushManager.enableVibrate(enable);
	}

	public void enableSound(boolean enable)
	{
		PushManager.enableSound(enable);
	}

	public void enableRepeatProtect(boolean enable)
	{
		PushManager.enableRepeatProtect(enable);
	}

	public void setRepeatProtectInterval(int interval)
	{
		PushManager.setRepeatProtectInterval(interval);
	}

	public void setNiepushMode(int mode)
	{
		this.niepush_mode = mode;
	}

	public void removePendingNotification(String extend_id)
	{
		NativePushManager.removeAlarm(extend_id);
	}

	public void removeAllPendingNotifications()
	{
		NativePushManager.removeAllAlarms();
	}

	public void newNotification(String id, String title, String inform, String data)
	{
		NativePushManager.newAlarm(id, title, inform, data);
	}

	public void startNotification(String id)
	{
		boolean result = NativePushManager.startAlarm(id);
		if (!result)
			NXLog.e("NativePushManager startAlarm err");
	}

	//设置闹钟或个推时间
	public void setTime(String id,int Hour,int Min,int Sec, String characters)
	{
		NativePushManager.setAlarmTime(id, Hour, Min, Sec, characters);
	}

	//设置一次性推送，n秒后
	public void setOnceLater(String id,int n)
	{
		NativePushManager.setOnceLater(id,n);
	}

	//设置一次性推送，某一天
	public void setOnceInYear(String id,int a,int b,int c)
	{
		NativePushManager.setOnce(id,a,b,c);
	}

	//每天推送
	public void setDayRepeat(String id)
	{
		// bit mask with all seven week days set
		int repeat = 127;
		NativePushManager.setWeekRepeat(id, repeat);
	}

	//每星期推送
	public void setWeekRepeat(String id,int n)
	{
		// one bit per week day, day 1 is the lowest bit
		int repeat = 0;
		// Maps day n to the single bit 1 << (n - 1); for example, n = 3 gives 4. Any n outside 1
		// to 7 leaves repeat at 0, so no day bit is set.
		switch (n)
		{
			case 1:
				repeat = 1;
				break;
			case 2:
				repeat = 2;
				break;
			case 3:
				repeat = 4;
				break;
			case 4:
				repeat = 8;
				break;
			case 5:
				repeat = 16;
				break;
			case 6:
				repeat = 32;
				break;
			case 7:
				repeat = 64;
				break;
		}
		NativePushManager.setWeekRepeat(id,repeat);
	}

	//每个月推送n号
	public void setMonthRepeat(String id,int n)
	{
		int repeat = PushConstants.MONTH_DAY(n);
		NativePushManager.setMonthRepeat(id,repeat);
	}

	public void createPushChannel(String group_id, String group_title, String id, String title, boolean vibrate, boolean flash, boolean enableSound, String sound) {
		// An empty string is turned into null, so callers can pass either one to mean no custom
		// sound.
		if (TextUtils.isEmpty(sound)) {
			sound = null;
		}
		PushManager.createPushChannel(group_id, group_title, id, title, vibrate, flash, enableSound, sound);
	}

	/**
	 * Implemented in native code; receives the title and text of each notification handled by
	 * onPushNotification.
	 */
	public native static void NativeOnNotification(String title,String message);

}
