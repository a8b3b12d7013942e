/*
 * Connects an Android Activity to a native engine. It keeps the current Activity in static fields
 * and loads the engine's shared libraries named in that Activity's manifest meta-data. Once the
 * started flag is set, it forwards pause, resume, trim-memory and activity-result events to native
 * methods. Native callbacks arrive through runOnUiThread(id) and pass to runAction, which posts
 * them to the Activity's UI thread or, with no Activity, queues them for the next onResume.
 * setActivity must come first, because loadNativeModules and most helpers read m_activity.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TridentNative {
    /**
     * Coarse connectivity class returned by getNetworkStatus; airplane mode can only turn a
     * cellular result into OFFLINE, never a Wi-Fi or other one.
     */
    private enum NetworkStatus {
        OFFLINE,
        ONLINE_WIFI,
        ONLINE_CELLULAR,
        ONLINE_OTHER
    };

    private static final String TAG = TridentNative.class.getSimpleName();

    /**
     * Lifecycle forwarding is gated on this flag, set only through setStarted; until it is true,
     * pause/resume/trim/result events are dropped, not queued.
     */
    private static boolean m_started = false;
    /**
     * Single shared Activity; every helper that touches Android services dereferences it, so they
     * assume setActivity has run.
     */
    private static Activity m_activity = null;
    private static final String TRIDENT_LIB_KEY = "android.app.trident_lib";
    private static final String TRIDENT_DEPS_RES_ID_KEY = "android.app.trident_deps_resource_id";
    private static final String TRIDENT_MODULES_RES_ID_KEY = "android.app.trident_modules_resource_id";

    // Guards m_lostActions, which background threads and the UI thread both touch
    public static Object m_mainActivityMutex = new Object();
    /**
     * Actions that arrived while no Activity existed; filled by runAction and drained by onResume,
     * both under m_mainActivityMutex.
     */
    private static ArrayList<Runnable> m_lostActions = new ArrayList<>();
    /**
     * Set only after every library and plugin has loaded, so a failure part way through leaves it
     * false and the next call starts over from the main library.
     */
    private static boolean m_loaded = false;

    public static Activity activity() {
        return m_activity;
    }

    /**
     * Replaces the stored Activity and makes sure its files directory exists; a null activity
     * throws here on getFilesDir.
     */
    public static void setActivity(Activity activity) {
        m_activity = activity;

        File file = new File(activity.getFilesDir().getAbsolutePath());
        if (!file.exists()) {
            file.mkdir();
        }

    }

    /**
     * Returns null rather than throwing when no Activity has been set yet.
     */
    public static Context getApplicationContext() {
        if (m_activity == null) {
            return null;
        } else {
            return m_activity.getApplicationContext();
        }
    }

    /**
     * Returns true if already loaded, false when there is no Activity, and otherwise throws if the
     * package manager cannot resolve this Activity's info.
     */
    public static boolean loadNativeModules() throws Exception {
        if (m_loaded) return true;
        if (m_activity == null) return false;

        PackageManager manager = m_activity.getPackageManager();
        ActivityInfo activityInfo = manager.getActivityInfo(m_activity.getComponentName(),
                PackageManager.GET_META_DATA);

        String nativeCodeSoname = null;

        // The main engine library name comes from the trident_lib meta-data string; it is loaded
        // first so the native methods declared here, including nativeRegisterPlugin, are bound
        // before plugins are registered.
        nativeCodeSoname = activityInfo
                .metaData.containsKey(TRIDENT_LIB_KEY)
                ? activityInfo.metaData.getString(TRIDENT_LIB_KEY)
                : null;
        System.loadLibrary(nativeCodeSoname);


        // The deps meta-data holds a string-array resource id, not the names themselves; each
        // listed library is loaded in array order before any plugin.
        if (activityInfo
                .metaData.containsKey(TRIDENT_DEPS_RES_ID_KEY)) {
            List<String> depLibList = new ArrayList<>();

            Resources resources = m_activity.getResources();

            depLibList.addAll(
                    Arrays.asList(resources.getStringArray(
                            activityInfo.metaData.getInt(TRIDENT_DEPS_RES_ID_KEY))));

            for (String trDepLib : depLibList) {
                Log.d(TAG, "loading trident dep lib: " + trDepLib);
                System.loadLibrary(trDepLib);
            }
        }

        // The modules list stays empty when its key is absent, so the loop below simply does
        // nothing in that case.
        List<String> trModuleList = new ArrayList<>();

        if (activityInfo
                .metaData.containsKey(TRIDENT_MODULES_RES_ID_KEY)) {
            Resources resources = m_activity.getResources();

            trModuleList.addAll(
                    Arrays.asList(resources.getStringArray(
                            activityInfo.metaData.getInt(TRIDENT_MODULES_RES_ID_KEY))));
        }

        for (String trModule : trModuleList) {
            Log.d(TAG, "loading trident plugin: " + trModule);
            System.loadLibrary(trModule);
            // Each plugin is loaded and then registered by its library name before the next one,
            // so registration order matches the resource array order.
            nativeRegisterPlugin(trModule);
        }

        m_loaded = true;

        return m_loaded;
    }

    public static void onTrimMemory(int level) {
        // Levels at or above TRIM_MEMORY_UI_HIDDEN, meaning the UI is hidden or the process is
        // under more pressure, are reported as entering the background; lower levels are ignored.
        if (started() && level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            nativeOnActivityEnterBackground();
        }
    }

    public static void onPause() {
        if (started()) {
            nativeOnActivityPaused();
        }
    }

    public static void onResume() {
        if (!started()) {
            return;
        }

        ArrayList<Runnable> tmpLostActions;

        // The queue is copied and cleared under the lock, so actions added concurrently by
        // runAction are either in this batch or kept for the next resume, never lost or run twice.
        synchronized (m_mainActivityMutex) {
            tmpLostActions = new ArrayList<>(getLostActions());
            clearLostActions();
        }

        // Replayed actions are posted to the UI thread, not run inline, and are queued before the
        // native resume notification.
        for (Runnable action : tmpLostActions) {
            m_activity.runOnUiThread(action);
        }

        nativeOnActivityResume();
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (started()) {
            nativeOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Must be called on the UI thread; startIntentOnUiThread is the variant for other threads.
     */
    public static void startIntent(Intent intent, int requestCode) {
        m_activity.startActivityForResult(intent, requestCode);
    }

    public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    // PRIVATE

    static boolean started() {
        return m_started;
    }

    static void setStarted(boolean started) {
        m_started = started;
    }

    private static ClassLoader classLoader() {
        return m_activity.getClassLoader();
    }

    private static Resources getResources() {
        return m_activity.getResources();
    }

    private static AssetManager getAssets() {
        return m_activity.getAssets();
    }

    private static ArrayList<Runnable> getLostActions() {
        return m_lostActions;
    }

    private static void clearLostActions() {
        m_lostActions.clear();
    }

    /**
     * Returns true when the action was posted to the UI thread now and false when it was queued
     * until the next onResume.
     */
    private static boolean runAction(final Runnable action) {
        if (m_activity == null) {
            // There is no Android Activity, so no UI thread, and no lifecycle : save action for later
            synchronized (m_mainActivityMutex) {
                m_lostActions.add(action);
            }
        } else {
            // There is an Android Activity, so we have a UI thread, so run action there
            m_activity.runOnUiThread(action);
        }

        return (m_activity != null);
    }

    /**
     * The id is handed back to native code when the posted work runs; if the engine stopped in the
     * meantime, the callback is skipped.
     */
    private static void runOnUiThread(final long id) {
        runAction(new Runnable() {
            @Override
            public void run() {
                if (started()) {
                    nativeOnAndroidUiThread(id);
                }
            }
        });
    }

    /**
     * API 23 and later use getActiveNetwork and transport checks; older releases use the
     * deprecated NetworkInfo type codes.
     */
    private static NetworkStatus getNetworkStatus() {
        if (Build.VERSION.SDK_INT >= 23) {
            int airplaneMode = Settings.Global.getInt(activity().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

            ConnectivityManager cm = (ConnectivityManager) activity().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();

            if (network != null) {
                NetworkCapabilities nc = cm.getNetworkCapabilities(network);

                if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetworkStatus.ONLINE_WIFI;
                } else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    // Example: a cellular transport with AIRPLANE_MODE_ON set to 1 yields OFFLINE,
                    // while a Wi-Fi transport yields ONLINE_WIFI whatever the airplane setting.
                    return airplaneMode != 0 ? NetworkStatus.OFFLINE : NetworkStatus.ONLINE_CELLULAR;
                } else {
                    return NetworkStatus.ONLINE_OTHER;
                }
            } else {
                return NetworkStatus.OFFLINE;
            }
        } else {
            int airplaneMode = Settings.Global.getInt(activity().getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0);
            ConnectivityManager cm = (ConnectivityManager)activity().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            // A connecting network counts as online here; WiMAX is grouped with Wi-Fi and every
            // mobile subtype with cellular.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                switch (activeNetwork.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_WIMAX:
                        return NetworkStatus.ONLINE_WIFI;

                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                        return airplaneMode != 0 ? NetworkStatus.OFFLINE : NetworkStatus.ONLINE_CELLULAR;

                    default:
                        return NetworkStatus.ONLINE_OTHER;
                }
            } else {
                return NetworkStatus.OFFLINE;
            }
        }
    }

    /**
     * Looks only at the interface named wlan0 (any case) and returns an empty string when it is
     * absent, has no hardware address, or enumeration throws.
     */
    private static String getWifiMacAddress() {
        String mac = "";
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder sb = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatting a byte with %02X gives two unsigned hex digits, so a byte of -1
                    // becomes FF; six bytes produce 17 characters once the trailing colon is
                    // removed.
                    sb.append(String.format("%02X:", b));
                }

                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                Log.d(TAG, "mac: " + sb.toString());
                return sb.toString();
            }
        } catch (Exception ex) { }

        return mac;
    }

    /**
     * Uses the application context, so it requires setActivity to have run.
     */
    private static String getAndroidId() {
        return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static native  void nativeOnAndroidUiThread(final long id);
    private static native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);
    private static native void nativeOnActivityPaused();
    private static native void nativeOnActivityResume();
    private static native void nativeOnActivityEnterBackground();
    private static native void nativeRegisterPlugin(String pluginName);
};
