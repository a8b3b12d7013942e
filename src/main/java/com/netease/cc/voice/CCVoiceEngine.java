/*
 * Puts the native audio engine behind static Java calls. Loading the class loads four native
 * libraries, trying each one separately. Each public wrapper calls its native method and turns an
 * UnsatisfiedLinkError into a fallback value (-2, -1 or an empty JNIRetObject) instead of
 * throwing. StartCCMini finds a data directory and checks Bluetooth permissions before it calls
 * native code. EnablePermissions copies a phone-state flag into the routing and music player
 * statics.
 */
package com.netease.cc.voice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.netease.cc.org.webrtc.voiceengine.WebRtcAudioInitializer;
import com.netease.cc.org.webrtc.voiceengine.WebRtcAudioRouting;
import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicPlayer;

import java.io.File;

public class CCVoiceEngine {
	static {
		// Each library loads in its own try block, so one missing library does not stop the others
		// from loading; failures are only printed, and the wrappers below catch the link errors
		// that follow.
		try {
			System.loadLibrary("AudioCommon");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioCommon\n" + e);
		}
		try {
			System.loadLibrary("AudioCore");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioCore\n" + e);
		}
		try {
			System.loadLibrary("AudioCCReName");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioCC\n" + e);
		}
		try {
			System.loadLibrary("AudioEngine");
		} catch (UnsatisfiedLinkError e) {
			System.err.println("native code library failed to load AudioEngine\n" + e);
		}
	}

	/**
	 * Called once with the application context before the first call: loading this class loads the
	 * libraries, and the audio initializer starts following the app's activities, so the routing
	 * knows when the app goes to the background.
	 */
	public static void Load(Context context) {
		WebRtcAudioInitializer.getInstance(context);
	}

	public final static int StartCCMini(Context context, boolean isBackground) {
		try {
			// Stays empty when getExternalFilesDir returns null or throws, so the native start
			// always gets a non-null path.
			String sDataPath = "";
			File eDir = null;
			try {
				eDir = context.getExternalFilesDir("ccmini");
				if (eDir != null) {
					sDataPath = eDir.getAbsolutePath();
					if (sDataPath == null) {
						sDataPath = "";
					}
				}
			} catch (Throwable e) {
			}
			// Throws when a Bluetooth permission is missing; the generic catch below turns that
			// into -2, so the native start is skipped.
			CheckPermissions(context);
			return StartCCMiniJNI(context, isBackground, sDataPath);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("StartCCMini\n" + e);
			return -2;
		} catch (Exception e) {
			System.err.println("StartCCMini\n" + e);
			return -2;
		}
	}

	public final static int CloseCCMini() {
		try {
			return CloseCCMiniJNI();
		} catch (UnsatisfiedLinkError e) {
			System.err.println("CloseCCMini\n" + e);
			return -2;
		}
	}

	public final static JNIRetObject ControlMini(String attr, int value) {
		try {
			return ControlMiniJNI(attr, value);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("ControlMini\n" + e);
			return new JNIRetObject();
		}
	}

	/**
	 * Never returns null: a null native result and a link error both become an empty JNIRetObject.
	 */
	public final static JNIRetObject GetJsonData() {
		try {
			JNIRetObject rst = GetJsonDataJNI();
			if (rst == null) {
				rst = new JNIRetObject();
			}
			return rst;
		} catch (UnsatisfiedLinkError e) {
			System.err.println("GetJsonData\n" + e);
			return new JNIRetObject();
		}
	}

	/**
	 * Reports a link failure as -1, unlike the -2 from the start and close wrappers.
	 */
	public final static int SetAudioFormat(int rate) {
		try {
			return SetAudioFormatJNI(rate);
		} catch (UnsatisfiedLinkError e) {
			System.err.println("SetAudioFormat\n" + e);
			return -1;
		}
	}

	private static void CheckPermissions(Context context) throws Exception {
		// Runtime permission checks exist only from API 23, so older versions pass unchecked.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (context.checkSelfPermission(Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
					|| context.checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
				String errStr = "bluetooth permission error";
				System.err.println(errStr);
				throw new Exception(errStr);
			}
		}
	}

	public static final native int StartCCMiniJNI(Context context, boolean isBackground, String sDataPath);

	public static final native int CloseCCMiniJNI();

	public static final native JNIRetObject ControlMiniJNI(String attr, int value);

	public static final native JNIRetObject GetJsonDataJNI();

	public static final native int SetAudioFormatJNI(int rate);

	public static final int PERMISSION_READ_PHONE_STATE = 1;

	public static final void EnablePermissions(int flag, boolean enable) {
		// Only PERMISSION_READ_PHONE_STATE (1) is acted on, and any other flag is ignored; routing
		// and the music player both get the same value.
		if (flag == PERMISSION_READ_PHONE_STATE) {
			WebRtcAudioRouting.phoneStatePermission = enable;
			CCMiniMusicPlayer.phoneStatePermission = enable;
		}
	}
}
