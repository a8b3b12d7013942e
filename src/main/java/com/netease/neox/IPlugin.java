/*
 * Declares the hooks a plugin receives from a host Activity. There is a name, plus callbacks that
 * mirror Activity creation, pause, stop, resume, restart, results, focus, configuration, new
 * intents, state saving, back presses, permission results and destruction.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Application flow listening interface
 */
public interface IPlugin {
	
	public String getName();
	
	public void onCreate(Activity context, Bundle savedInstanceState);
	
	public void onPause(Activity context);

	public void onStop(Activity context);

	public void onResume(Activity context);

	public void onRestart(Activity context);
	
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data);
	
	public void onWindowFocusChanged(Activity context, boolean hasFocus);

	public void onConfigurationChanged(Activity context, Configuration config);

	public void onNewIntent(Activity context, Intent intent);

	public void onSaveInstanceState(Activity context, Bundle outState); 

	public void onBackPressed(Activity context);

	/**
	 * Unlike the other hooks, this one is passed no Activity, so an implementation that needs one
	 * must keep it from an earlier call such as onCreate.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	public void onDestroy(Activity activity);
}
