/*
 * onCreate first saves the NeoX root path to the "neox_config" preferences. It then builds the
 * plugin list, starts each plugin in list order, enables the orientation listener when the device
 * can report orientation, and starts SdkMgr last. Every later callback goes to the plugins in that
 * same order, and then to SdkMgr where the SDK has a counterpart: pause, resume, restart and
 * activity results. Windowed video players that registered themselves get configuration changes
 * after the plugins. onDestroy turns the listener off, destroys the plugins and exits SdkMgr
 * before super.onDestroy.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.netease.dwrg.R;
import com.netease.neox.media.VideoPlayerWindowed;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's activity: hosts the NeoX plugins and UniSDK, and hands every Activity callback on to them.
 * The engine itself (a native library) is not part of this build, so nothing loads it here.
 */
public class NeoXClient extends Activity {
	private static final String TAG = "NeoXClient";

	/**
	 * Filled once by createPlugins; its order is the order in which every forwarded callback
	 * reaches the plugins.
	 */
	private final List<IPlugin> m_plugins = new ArrayList<IPlugin>();
	private OrientationListener m_orientationListener = null;
	/**
	 * Copy-on-write, so a player that adds or removes itself while onConfigurationChanged iterates
	 * causes no ConcurrentModificationException; that loop sees the list as it was when it began.
	 */
	private final List<VideoPlayerWindowed> m_videoPlayers = new CopyOnWriteArrayList<VideoPlayerWindowed>();

	/**
	 * The NeoX plugins in the build, crash hunter first: it must start before the others.
	 */
	private void createPlugins() {
		m_plugins.add(new PluginCrashHunter().setPrePostListener(new PrePostCallback()));
		m_plugins.add(new PluginNGPush());
		m_plugins.add(new PluginCCLive());
		m_plugins.add(new PluginCCMini());
	}

	/**
	 * Windowed video players follow configuration changes; each one adds itself when it is made
	 * and leaves when it is destroyed.
	 */
	public void addVideoPlayer(VideoPlayerWindowed player) {
		m_videoPlayers.add(player);
	}

	public void removeVideoPlayer(VideoPlayerWindowed player) {
		m_videoPlayers.remove(player);
	}

	/**
	 * Lets the engine reach a plugin by its name, e.g. "crashhunter"; null when there is none.
	 */
	public IPlugin getPlugin(String name) {
		for (IPlugin plugin : m_plugins) {
			// The null check on name means a null name returns null instead of throwing; when two
			// plugins share a name, the first in the list wins.
			if (name != null && name.equals(plugin.getName())) {
				return plugin;
			}
		}
		return null;
	}

	public List<IPlugin> getPlugins() {
		// The live list, not a copy, so changes made through it reach every later forwarded
		// callback.
		return m_plugins;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new FrameLayout(this));
		// For example, a neox_root string "neox" gives filesDir + "/neox"; it is saved before
		// createPlugins, so the value is already readable when the plugins' onCreate runs.
		String root = new File(getFilesDir(), getString(R.string.neox_root)).getAbsolutePath();
		getSharedPreferences("neox_config", Context.MODE_PRIVATE).edit().putString("NeoXRoot", root).apply();

		// createPlugins only appends, so this must run once per activity instance or each plugin
		// would be added and started twice.
		createPlugins();
		for (IPlugin plugin : m_plugins) {
			plugin.onCreate(this, savedInstanceState);
			Log.i(TAG, "plugin started: " + plugin.getName());
		}
		m_orientationListener = new OrientationListener(this);
		// When the device cannot detect orientation, the listener is created but never enabled;
		// onDestroy still calls disable on it.
		if (m_orientationListener.canDetectOrientation()) {
			m_orientationListener.enable();
		}
		// SDK start comes after every plugin's onCreate has returned.
		SdkMgr.start(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IPlugin plugin : m_plugins) plugin.onPause(this);
		SdkMgr.getInst().sdkOnPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (IPlugin plugin : m_plugins) plugin.onStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IPlugin plugin : m_plugins) plugin.onResume(this);
		SdkMgr.getInst().sdkOnResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (IPlugin plugin : m_plugins) plugin.onRestart(this);
		SdkMgr.getInst().sdkOnRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (IPlugin plugin : m_plugins) plugin.onActivityResult(this, requestCode, resultCode, data);
		SdkMgr.getInst().sdkOnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		for (IPlugin plugin : m_plugins) plugin.onWindowFocusChanged(this, hasFocus);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for (IPlugin plugin : m_plugins) plugin.onConfigurationChanged(this, newConfig);
		for (VideoPlayerWindowed player : m_videoPlayers) player.onConfigurationChanged(this, newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		for (IPlugin plugin : m_plugins) plugin.onNewIntent(this, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (IPlugin plugin : m_plugins) plugin.onSaveInstanceState(this, outState);
	}

	@Override
	public void onBackPressed() {
		// Plugins are told before super.onBackPressed, which may finish the activity.
		for (IPlugin plugin : m_plugins) plugin.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Plugins get no activity argument here, and SdkMgr is not told of permission results.
		for (IPlugin plugin : m_plugins) plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		// Null only if onCreate stopped before creating the listener.
		if (m_orientationListener != null) {
			m_orientationListener.disable();
		}
		for (IPlugin plugin : m_plugins) plugin.onDestroy(this);
		// The SDK exits after the plugins are destroyed and before super.onDestroy tears the
		// activity down.
		SdkMgr.getInst().exit();
		super.onDestroy();
	}
}
