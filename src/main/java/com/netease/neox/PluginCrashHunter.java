/*
 * Sets up a crash reporting kit when the host Activity is created and passes parameters, branch,
 * bind conditions and extra reports through to it. onCreate reads project, key and upload URL from
 * string resources by name, and finds the native library from manifest meta-data so native crashes
 * can call back into it. It then sets version parameters and installs callbacks, and starts
 * hunting last. Java crashes and the pre-post step are forwarded to native methods. The pre-post
 * step also reaches an optional listener, together with the Activity kept from onCreate.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.callback.IPrePostCallBack;
import com.netease.androidcrashhandler.javacrash.JavaCrashCallBack;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import org.json.JSONException;

/**
 * Crash reporting plugin.
 *	Params (project, appkey, url) are read from string resources in onCreate.
 */
public class PluginCrashHunter extends PluginBase {
	/**
	 * Default upload address, kept unless the nxcrashhunter_url string resource holds a non-empty
	 * value other than "unknown".
	 */
	private String m_url = "https://dumps.example/upload";
	/**
	 * Optional listener called from the pre-post callback; it may stay null, which the callback
	 * checks.
	 */
	private IPrePostListener m_prePost = null;
	/**
	 * Activity saved in onCreate and handed to the listener, since prePostHandle receives no
	 * arguments.
	 */
	private Activity m_activity = null;
	
	// use this method to setup PrePostListener
    public PluginCrashHunter setPrePostListener(IPrePostListener cb) {
    	m_prePost = cb;
        // Returns this so the call can be chained after construction.
        return this;
    }
    
  	public interface IPrePostListener {
		/**
		 * attachments receives the kit's upload file directory, and lastCrashed tells whether the
		 * kit reports the previous run as crashed.
		 */
		public void onPrePost(Activity activity, String attachments, boolean lastCrashed);
	}

	@Override
	public String getName() {
		return "crashhunter";
	}

	private String getStringVal(Activity activity, String key) {
		// Looks the resource up by name at runtime; getIdentifier yields 0 when no such string
		// exists, and that becomes the "unknown" placeholder.
		int rid = activity.getResources().getIdentifier(key, "string", activity.getPackageName());
		return (0 == rid) ? "unknown" : activity.getString(rid);
	}


	@Override
	public void onCreate(Activity activity, Bundle bundle) {
		Log.i("Start CrashHunter", "onCreate");
        m_activity = activity;
        
		// The kit is initialised with the Activity before any parameter, URL or callback is set on
		// it.
		NTCrashHunterKit.sharedKit().init(activity);
		NTCrashHunterKit.sharedKit().setParam("project", getStringVal(activity, "nxcrashhunter_project"));
		NTCrashHunterKit.sharedKit().setParam("appkey", getStringVal(activity, "nxcrashhunter_appkey"));
		// Placeholders only: engine_version is set again below from the package versionName, and
		// res_version stays NULL until setGameVersion runs.
		NTCrashHunterKit.sharedKit().setParam("engine_version", "NULL");
		NTCrashHunterKit.sharedKit().setParam("res_version", "NULL");

		// reset url if the below string set in string.xml
		String url = getStringVal(activity, "nxcrashhunter_url");
		if (url.length() > 0 && !"unknown".equals(url)) {
			m_url = url;
		}
		NTCrashHunterKit.sharedKit().setUrl(m_url);

		// set callbacks
		// the java crash callback is set before NTCrashHunterKit.sharedKit().startHuntingCrash();
		NTCrashHunterKit.sharedKit().setJavaCrashCallBack(new JavaCrashCallBack() {
			@Override
			public void crashCallBack(Throwable throwable) {
				NativeOnJavaCrash();
			}
		});

		PackageInfo pinfo = null;
		try {
			// GET_ACTIVITIES fills pinfo.activities and GET_META_DATA fills each metaData, and the
			// lookup below needs both. If the lookup fails, pinfo stays null and neither the
			// library nor the version is resolved.
			pinfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), (PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA) );
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		
		String nativeSo = null;
		// TODO better strategy if pinfo is null (parse class path for so name?)
		if (null == nativeSo && null != pinfo) { // simply parse so
			String name = activity.getClass().getCanonicalName();
			// Matches the running Activity's canonical class name against the manifest entries.
			// The first match ends the loop whether or not it carries the meta-data.
			for (ActivityInfo actInfo : pinfo.activities) { // find Activity stated in manifest
				if (actInfo.name.equals(name)) {
					if (null != actInfo.metaData) {
						nativeSo = actInfo.metaData.getString("android.app.lib_name", null); // get so name
					}
					// A bare library name is expanded, so "main" becomes "libmain.so", while
					// "libmain.so" is used unchanged.
					if (null != nativeSo && nativeSo.endsWith(".so") == false) {
						nativeSo = "lib" + nativeSo + ".so";
					}
					break;
				}
			}
		}

		if (null != nativeSo) {
			// Gives the kit the library and the symbol to call on a native crash; when no name was
			// resolved, only an error is logged.
			NTCrashHunterKit.sharedKit().setSoParam("callback_so_path", nativeSo);
			NTCrashHunterKit.sharedKit().setSoParam("callback_method_name", "NativeOnNativeCrash");
			Log.i("nxcrashhunter", "Native so " + nativeSo);
		} else {
			Log.e("nxcrashhunter", "Failed to resolve CALLBACK_SO_PATH");
		}
		
		String verName = "NULL";
		if (null != pinfo) {
			// Reports the APK versionName as engine_version; it stays "NULL" if package info was
			// unavailable.
			verName = pinfo.versionName;
		}
		NTCrashHunterKit.sharedKit().setParam("engine_version", verName);
		NTCrashHunterKit.sharedKit().setIPrePostCallBack(new IPrePostCallBack() {
			@Override
			public void prePostHandle() {
			    String dirPath = NTCrashHunterKit.sharedKit().getUploadFileDir();
			    boolean lastCrashed = NTCrashHunterKit.sharedKit().isLastTimeCrash();
				NativeOnPrePost(dirPath, lastCrashed);
				if (null != m_prePost) {
					m_prePost.onPrePost(m_activity, dirPath, lastCrashed);
				}
			}
		});
		// Called after the URL, parameters and both callbacks are set, so all of them are in place
		// once hunting starts.
		NTCrashHunterKit.sharedKit().startHuntingCrash();
	}

	@Override
	public void onPause(Activity context) {
	}

	@Override
	public void onStop(Activity context) {
	}

	@Override
	public void onResume(Activity context) {
	}

	@Override
	public void onRestart(Activity context) {
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onWindowFocusChanged(Activity context, boolean hasFocus) {
	}

	@Override
	public void onConfigurationChanged(Activity context, Configuration config) {
	}

	@Override
	public void onNewIntent(Activity context, Intent intent) {
	}

	@Override
	public void onSaveInstanceState(Activity context,Bundle outState) {
	}

	@Override
	public void onBackPressed(Activity context) {
	}

	public void setBranch(String branch) {
		// A null branch is ignored rather than passed to the kit.
		if (null != branch) {
			NTCrashHunterKit.sharedKit().setBranch(branch);
		}
	}

	// Advanced method: Set param
	public void setParam(String key, String value) {
		NTCrashHunterKit.sharedKit().setParam(key, value);
	}

	// Advanced method: Set game version info (Res version)
	public void setGameVersion(String ver) {
		// null becomes "unknown", so res_version always receives a string.
		if (null == ver) {
			ver = "unknown";
		}
		NTCrashHunterKit.sharedKit().setParam("res_version", ver);
	}

	// Advanced method: Get Param
	public String getParam(String key) {
		String val = null;
		try {
			// org.json getString throws when the key is absent, and that case is caught, so a
			// missing key yields null.
			val = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString(key);
		} catch (JSONException e) {
			//do nothing
		}
		return val;
	}
	
	public String getPackageVersion() {
		String val = null;
		try {
			// Reads back engine_version, which onCreate sets from the package versionName; returns
			// null if the key is missing.
			val = NTCrashHunterKit.sharedKit().getmCurrentParamsInfo().getmParamsJson().getString("engine_version");
		} catch (JSONException e) {
			//do nothing
		}
		return val;
	}
	
	public void postHunterMessage(String title, String msg) {
		// The title becomes the file name with a suffix, so title "boot" gives "boot.other",
		// posted under type OTHER. postScriptError does the same with ".script" and SCRIPT_ERROR.
		NTAssociatedFile maf = NTCrashHunterKit.sharedKit().initWithFile(String.format("%s.other", title),msg,null);
		NTCrashHunterKit.sharedKit().postFile(maf,null,"OTHER");
	}

	public void postScriptError(String title, String msg) {
		NTAssociatedFile maf = NTCrashHunterKit.sharedKit().initWithFile(String.format("%s.script", title),msg,null);
		NTCrashHunterKit.sharedKit().postFile(maf,null,"SCRIPT_ERROR");
	}

    // 添加判定字段
	public void safelyBindCondition(String key, String value) {
		NTCrashHunterKit.sharedKit().safelyBindCondition(key, value);
	}

    // 删除判定字段，保证safelyBindCondition和safelyUnbindCondition的配对
	public void safelyUnbindCondition(String key, String value) {
		NTCrashHunterKit.sharedKit().safelyUnbindCondition(key, value);
	}

	/**
	 * Implemented in native code and called from the kit callbacks set in onCreate, so the library
	 * that provides them must be loaded before those callbacks fire.
	 */
	private static native void NativeOnPrePost(String crashDir, boolean lastCrashed);
	private static native void NativeOnJavaCrash();
}
