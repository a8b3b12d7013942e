package com.netease.unisdk.dctool;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the diagnostics tool (unisdkdctool): a small working replacement. It keeps one
 * document of the values set (each under its setter's name, props under their own key), and
 * ntStart sends it as JSON in a POST, on a thread of its own, to the first custom host set
 * (ntSetManualURL1, 2, then 3); the body of a 200 answer is the upload id handed to the listener.
 * With no custom host set there is nowhere to send it, which is logged.
 */
public class unisdkdctool {
	private static final String TAG = "unisdkdctool";

	private static unisdkdctoolListener sListener = null;
	private static JSONObject sDocument = new JSONObject();
	private static String[] sManualURL = new String[3];

	public static synchronized void ntInitConfigOfdctool(Context context, unisdkdctoolListener listener) {
		sListener = listener;
	}

	public static synchronized void ntResetDocument() {
		sDocument = new JSONObject();
		sManualURL = new String[3];
	}

	private static synchronized void put(String key, Object value) {
		try {
			sDocument.put(key, value);
		} catch (Exception e) {
			Log.e(TAG, "put " + key + ": " + e);
		}
	}

	public static void ntSetLogOpen(boolean open) {
		put("LogOpen", open);
	}

	public static void ntSetProduct(String value) {
		put("Product", value);
	}

	public static void ntSetChannelName(String value) {
		put("ChannelName", value);
	}

	public static void ntSetGroupId(String value) {
		put("GroupId", value);
	}

	public static void ntSetUserName(String value) {
		put("UserName", value);
	}

	public static void ntSetUserId(String value) {
		put("UserId", value);
	}

	public static void ntSetServerName(String value) {
		put("ServerName", value);
	}

	public static void ntSetServerIP(String value) {
		put("ServerIP", value);
	}

	public static void ntSetServerPort(int value) {
		put("ServerPort", value);
	}

	public static void ntSetServerListURL(String value) {
		put("ServerListURL", value);
	}

	public static void ntSetPatchListURL(String value) {
		put("PatchListURL", value);
	}

	public static void ntSetPatchURL(String value) {
		put("PatchURL", value);
	}

	public static void ntSetStartType(String value) {
		put("StartType", value);
	}

	public static void ntSetChannelSDKInitial(boolean value) {
		put("ChannelSDKInitial", value);
	}

	public static void ntSetChannelSDKSignIn(boolean value) {
		put("ChannelSDKSignIn", value);
	}

	public static void ntSetChannelSDKPayment(boolean value) {
		put("ChannelSDKPayment", value);
	}

	public static void ntSetScene(int value) {
		put("Scene", value);
	}

	public static void ntSetRegion(int value) {
		put("Region", value);
	}

	public static synchronized void ntSetManualURL1(String url) {
		sManualURL[0] = url;
	}

	public static synchronized void ntSetManualURL2(String url) {
		sManualURL[1] = url;
	}

	public static synchronized void ntSetManualURL3(String url) {
		sManualURL[2] = url;
	}

	public static void ntSetProp(String key, String value) {
		put(key, value);
	}

	public static synchronized void ntStart() {
		String target = null;
		for (String url : sManualURL) {
			if (url != null && !url.isEmpty()) {
				target = url;
				break;
			}
		}
		if (target == null) {
			Log.w(TAG, "no host to upload to");
			return;
		}
		final String url = target;
		final String document = sDocument.toString();
		final unisdkdctoolListener listener = sListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(document.getBytes("UTF-8"));
					out.close();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						Log.w(TAG, "upload answered " + conn.getResponseCode());
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						body.write(buf, 0, len);
					}
					in.close();
					if (listener != null) {
						listener.onUploadID(body.toString("UTF-8").trim());
					}
				} catch (Exception e) {
					Log.w(TAG, "upload to " + url + " failed: " + e);
				}
			}
		}, "dctool").start();
	}
}
