package com.netease.androidcrashhandler.entity.anr;

import android.content.Context;
import android.os.FileObserver;

import com.netease.androidcrashhandler.util.LogUtils;

/**
 * Watches the system ANR folder and runs AnrCore each time a trace file there is written.
 */
public class AnrMonitor {

	private static final String TAG = "AnrMonitor";

	private static AnrMonitor sAnrMonitor = null;

	private Context mContext = null;

	private FileObserver mFileObserver = null;

	private AnrMonitor() {

	}

	public static AnrMonitor getInstance() {
		// This check is not synchronized, so call it from one thread.
		if (sAnrMonitor == null) {
			sAnrMonitor = new AnrMonitor();
		}
		return sAnrMonitor;
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * Starts watching once; an unreadable folder (the usual case for apps) leaves it unwatched.
	 */
	public void anrFileOberver() {
		// A second call keeps the first observer.
		if (mFileObserver != null) {
			return;
		}
		// CLOSE_WRITE fires once a writer closes a trace file, not on every write.
		mFileObserver = new FileObserver("/data/anr", FileObserver.CLOSE_WRITE) {
			@Override
			public void onEvent(int event, String path) {
				LogUtils.i("trace", TAG + " [onEvent] path=" + path);
				// A null path means the event came without a file name.
				if (path != null) {
					// This uses the context given to init(). Call init() before starting to watch.
					AnrCore.getInstance().init(mContext);
					AnrCore.getInstance().start();
				}
			}
		};
		try {
			mFileObserver.startWatching();
		} catch (Exception e) {
			LogUtils.w("trace", TAG + " [anrFileOberver] Exception=" + e);
		}
	}
}
