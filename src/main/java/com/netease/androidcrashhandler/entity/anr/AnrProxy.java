/*
 * Starts ANR handling: init keeps a context, and start hands it to AnrCore for a one-time scan of
 * the trace directory, then to AnrMonitor, whose anrFileOberver is started afterwards. It also
 * holds a JavaCrashCallBack that callers set and read back.
 */
package com.netease.androidcrashhandler.entity.anr;

import android.content.Context;

import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.util.LogUtils;

/**
 * AnrCore代理类，方便管理
 *
 */
public class AnrProxy {

	private static final String TAG = "AnrProxy";

	private static AnrProxy sAnrProxy = null;

	private Context mContext = null;

	private JavaCrashCallBack mJavaCrashCallBack = null;

	private AnrProxy() {

	}

	public static AnrProxy getInstance() {

		if (sAnrProxy == null) {
			sAnrProxy = new AnrProxy();
		}

		return sAnrProxy;
	}

	public void init(Context context) {
		mContext = context;
	}

	public void start() {
		LogUtils.i("trace", TAG + " [start] start");

		// 第一步、开启AnrCore主流程
		AnrCore.getInstance().init(mContext);
		AnrCore.getInstance().start();

		// 第二步、开启监听机制
		AnrMonitor.getInstance().init(mContext);
		AnrMonitor.getInstance().anrFileOberver();
	}

	public JavaCrashCallBack getJavaCrashCallBack() {
		return mJavaCrashCallBack;
	}

	public void setJavaCrashCallBack(JavaCrashCallBack mJavaCrashCallBack) {
		this.mJavaCrashCallBack = mJavaCrashCallBack;
	}

}
