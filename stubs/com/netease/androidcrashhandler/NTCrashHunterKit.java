package com.netease.androidcrashhandler;

import android.content.Context;
import android.util.Log;

import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.entity.anr.AnrProxy;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.net.NetCenter;
import com.netease.androidcrashhandler.net.NetRequest;
import com.netease.androidcrashhandler.net.NetResponse;
import com.netease.androidcrashhandler.other.NTAssociatedFile;
import com.netease.androidcrashhandler.util.CUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the crash reporting kit that PluginCrashHunter drives (NTCrashHunterKit): a small
 * working replacement. It keeps the params, writes uncaught Java crashes into its upload folder,
 * starts the ANR capture of the kit parts in src (AnrProxy), and on each post runs the pre-post
 * callback, then sends every file of the upload folder as one multipart POST to the url through
 * NetCenter, deleting them once the server answers 200. Native crash capture is left out: the
 * engine library that would report them is absent.
 */
public class NTCrashHunterKit {
	private static final String TAG = "NTCrashHunterKit";
	private static final String CRASH_MARK = "crashhunter.lastcrash";
	private static final String BOUNDARY = "--------------------------THISISMULTIPARTBOUNDARY";

	private static NTCrashHunterKit sKit = null;

	private Context mContext = null;
	private final ParamsInfo mParamsInfo = new ParamsInfo();
	private final JSONObject mSoParams = new JSONObject();
	private final Map<String, String> mConditions = new HashMap<>();
	private String mUrl = null;
	private JavaCrashCallBack mJavaCrashCallBack = null;
	private IPrePostCallBack mPrePostCallBack = null;
	private boolean mLastTimeCrash = false;
	private final ExecutorService mUploader = Executors.newSingleThreadExecutor();

	public static class ParamsInfo {
		private final JSONObject mParamsJson = new JSONObject();

		public JSONObject getmParamsJson() {
			return mParamsJson;
		}
	}

	public static synchronized NTCrashHunterKit sharedKit() {
		if (sKit == null) {
			sKit = new NTCrashHunterKit();
		}
		return sKit;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
		File dir = new File(mContext.getFilesDir(), "crashhunter");
		dir.mkdirs();
		InitProxy.getInstance().mPacakageName = mContext.getPackageName();
		InitProxy.getInstance().sUploadFilePath = dir.getAbsolutePath();
	}

	public ParamsInfo getmCurrentParamsInfo() {
		return mParamsInfo;
	}

	public void setParam(String key, String value) {
		try {
			synchronized (mParamsInfo) {
				mParamsInfo.getmParamsJson().put(key, value);
			}
		} catch (JSONException e) {
			Log.e(TAG, "setParam " + key + ": " + e);
		}
	}

	public void setBranch(String branch) {
		setParam("branch", branch);
	}

	public void setUrl(String url) {
		mUrl = url;
		InitProxy.getInstance().mHasSetUrl = true;
	}

	public void setSoParam(String key, String value) {
		try {
			mSoParams.put(key, value);
		} catch (JSONException e) {
			Log.e(TAG, "setSoParam " + key + ": " + e);
		}
	}

	public void setJavaCrashCallBack(JavaCrashCallBack callBack) {
		mJavaCrashCallBack = callBack;
	}

	public void setIPrePostCallBack(IPrePostCallBack callBack) {
		mPrePostCallBack = callBack;
	}

	public String getUploadFileDir() {
		return InitProxy.getInstance().sUploadFilePath;
	}

	public boolean isLastTimeCrash() {
		return mLastTimeCrash;
	}

	public synchronized void safelyBindCondition(String key, String value) {
		mConditions.put(key, value);
	}

	public synchronized void safelyUnbindCondition(String key, String value) {
		if (value != null && value.equals(mConditions.get(key))) {
			mConditions.remove(key);
		}
	}

	/**
	 * Reads the crash mark left by the last run, catches Java crashes from now on and starts the
	 * ANR capture; files left by a crashed run are uploaded at once.
	 */
	public void startHuntingCrash() {
		File mark = new File(getUploadFileDir(), CRASH_MARK);
		mLastTimeCrash = mark.exists();
		mark.delete();

		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				StringWriter trace = new StringWriter();
				throwable.printStackTrace(new PrintWriter(trace));
				CUtil.str2File(trace.toString(), getUploadFileDir(), System.currentTimeMillis() + ".javacrash");
				CUtil.str2File(thread.getName(), getUploadFileDir(), CRASH_MARK);
				if (mJavaCrashCallBack != null) {
					try {
						mJavaCrashCallBack.crashCallBack(throwable);
					} catch (Throwable t) {
						Log.e(TAG, "crash callback: " + t);
					}
				}
				if (previous != null) {
					previous.uncaughtException(thread, throwable);
				}
			}
		});

		AnrProxy.getInstance().init(mContext);
		AnrProxy.getInstance().start();

		if (mLastTimeCrash) {
			mUploader.execute(new Runnable() {
				@Override
				public void run() {
					upload("JAVA_CRASH");
				}
			});
		}
	}

	/**
	 * dir is the folder to write into; null means the upload folder.
	 */
	public NTAssociatedFile initWithFile(String fileName, String content, String dir) {
		return new NTAssociatedFile(fileName, content, dir);
	}

	/**
	 * Writes the file and uploads it, with the other files of the upload folder, on the kit's
	 * thread. callBack is not used.
	 */
	public void postFile(NTAssociatedFile file, Object callBack, final String type) {
		String dir = file.getDir() != null ? file.getDir() : getUploadFileDir();
		CUtil.str2File(file.getContent(), dir, file.getFileName());
		mUploader.execute(new Runnable() {
			@Override
			public void run() {
				upload(type);
			}
		});
	}

	private void upload(String type) {
		if (mPrePostCallBack != null) {
			try {
				mPrePostCallBack.prePostHandle();
			} catch (Throwable t) {
				Log.e(TAG, "pre-post callback: " + t);
			}
		}
		File[] all = new File(getUploadFileDir()).listFiles();
		final List<File> files = new ArrayList<>();
		if (all != null) {
			for (File f : all) {
				if (f.isFile() && !CRASH_MARK.equals(f.getName())) {
					files.add(f);
				}
			}
		}
		if (files.isEmpty() || mUrl == null) {
			return;
		}

		final Map<String, String> fields = new HashMap<>();
		fields.put("type", type);
		synchronized (mParamsInfo) {
			fields.put("params", mParamsInfo.getmParamsJson().toString());
		}
		fields.put("so_params", mSoParams.toString());
		synchronized (this) {
			fields.put("conditions", new JSONObject(mConditions).toString());
		}

		NetRequest request = new NetRequest(mUrl, "POST", null, null) {
			@Override
			public void onInterruptHandle(String key, OutputStream out) throws IOException {
				for (Map.Entry<String, String> field : fields.entrySet()) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
							+ "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
				}
				byte[] buf = new byte[4096];
				for (File f : files) {
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
							+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					InputStream in = new FileInputStream(f);
					try {
						int len;
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			}
		};
		NetResponse response = NetCenter.excute(request);
		if (response != null && response.getmCode() == HttpURLConnection.HTTP_OK) {
			for (File f : files) {
				f.delete();
			}
		} else {
			Log.w(TAG, "upload to " + mUrl + " failed, files kept");
		}
	}
}
