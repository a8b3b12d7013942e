package com.netease.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Stands in for the push SDK's opened-notification message: the push SDK starts the app with the
 * extras "notify_reqid", "notify_title", "notify_msg", "notify_ext" and "notify_ngpush" (the raw
 * payload as JSON text); an intent without "notify_reqid" holds no message.
 */
public class NotifyMessage {
	private String mTitle;
	private String mMsg;
	private String mExt;
	private String mReqid;
	private JSONObject mNgpushJson;

	public static NotifyMessage getFrom(Context context) {
		if (context instanceof Activity) {
			return getFrom(((Activity) context).getIntent());
		}
		return null;
	}

	public static NotifyMessage getFrom(Intent intent) {
		if (intent == null || intent.getStringExtra("notify_reqid") == null) {
			return null;
		}
		NotifyMessage message = new NotifyMessage();
		message.mReqid = intent.getStringExtra("notify_reqid");
		message.mTitle = intent.getStringExtra("notify_title");
		message.mMsg = intent.getStringExtra("notify_msg");
		message.mExt = intent.getStringExtra("notify_ext");
		String ngpush = intent.getStringExtra("notify_ngpush");
		if (ngpush != null) {
			try {
				message.mNgpushJson = new JSONObject(ngpush);
			} catch (Exception e) {
				message.mNgpushJson = null;
			}
		}
		return message;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getMsg() {
		return mMsg;
	}

	public String getExt() {
		return mExt;
	}

	public String getReqid() {
		return mReqid;
	}

	public JSONObject getNgpushJson() {
		return mNgpushJson;
	}
}
