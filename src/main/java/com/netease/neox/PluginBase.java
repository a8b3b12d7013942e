/*
 * Gives every IPlugin hook an empty body, so a plugin can extend this class and override only the
 * callbacks it needs.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 默认空实现
 */
public class PluginBase implements IPlugin{

	@Override
	public String getName() {
		// No name by default: callers get null unless a subclass overrides this, as
		// PluginCrashHunter does with "crashhunter".
		return null;
	}

	@Override
	public void onCreate(Activity context, Bundle savedInstanceState) {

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
	public void onActivityResult(Activity context, int requestCode,
			int resultCode, Intent data) {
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onDestroy(Activity activity) {

	}
}
