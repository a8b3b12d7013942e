package com.netease.androidcrashhandler.init;

import com.netease.androidcrashhandler.NTCrashHunterKit;

/**
 * Stands in for the crash kit's init state, which its parts in src (AnrCore, NetCenter) read: the
 * package name, the upload folder, whether an upload url was set, and the EB mode, which is the kit
 * param "EB".
 */
public class InitProxy {
	private static InitProxy sInitProxy = null;

	public String mPacakageName = null;
	public String sUploadFilePath = null;
	public boolean mHasSetUrl = false;

	public static synchronized InitProxy getInstance() {
		if (sInitProxy == null) {
			sInitProxy = new InitProxy();
		}
		return sInitProxy;
	}

	public boolean isHasSetUrl() {
		return mHasSetUrl;
	}

	public String getEB() {
		return NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().optString("EB", "0");
	}
}
