/*
 * Static controller that shows DaemonService while the app has no started activity. init stores a
 * weak reference to the host context and creates the main-thread Handler, the lifecycle callback
 * object and the notification channel. enable then registers those callbacks on the Application.
 * The callbacks count started minus stopped activities. When that count stays at zero for one
 * second, the service is started. After that, the next activity start sends the stop intent, as do
 * disable and destruction of the init context. All state is held in static fields, used from the
 * lifecycle callbacks and the main-thread Handler.
 */
package com.netease.ntunisdk.kas;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;

public class DaemonUtil {

    private static final String TAG = DaemonUtil.class.getSimpleName();

    /**
     * Derived from the class's simple name, so it is the same on every run. It serves both as the
     * notification id and as the permission request code.
     */
    public static final int NOTICE_ID = Math.abs(TAG.hashCode());
    static final String ACTION_STOP_SELF = "STOP_SELF";

    /**
     * A weak reference does not keep the Activity alive. inited() tests only that this reference
     * exists, even if it has been cleared.
     */
    private static WeakReference<Context> ctxRef;
    private static KasLc lc;
    private static Handler mainHandler;

    /**
     * Started minus stopped activities, starting at 1. Reaching 0 in onActivityStopped schedules
     * the delayed service start.
     */
    private static int layerCnt = 1;
    /**
     * True after the delayed runnable started the service, so the next onActivityStarted knows to
     * send the stop.
     */
    private static boolean didCallService = false;
    /**
     * Set once the init context is destroyed, after which any pending or later delayed start does
     * nothing.
     */
    private static boolean destroyed = false;
    private static NotificationChannel channel;
    /**
     * Whether lc is currently registered; it keeps enable and disable from registering or
     * unregistering twice.
     */
    private static boolean enable = false;

    private static final String CHANNEL_ID = "orbit-kas";

    /**
     * Custom notification text; null or empty means the unikas_message string resource is used.
     */
    static String FG_MSG = null;

    public static boolean init(final Context context) {
        // Setup happens only on the first successful call, and later calls go straight to enable,
        // so passing a different context afterwards has no effect. A call that returns false
        // stores nothing, so a later call tries again.
        if (ctxRef == null) {
            Log.i(TAG, "init: " + context);
            if (isKasSyncDisabled(context)) {
                Log.w(TAG, "kas sync disabled");
                return false;
            }

            // From API 23 the context must be an Activity. It is asked for POST_NOTIFICATIONS with
            // NOTICE_ID as the request code, and a non-Activity context makes init fail.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context instanceof Activity) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTICE_ID);
                } else {
                    Log.e(TAG, "your context [" + context + "] is not an Activity instance! backgroundalive will not work");
                    return false;
                }
            }

            ctxRef = new WeakReference<>(context);
            mainHandler = new Handler(Looper.getMainLooper());
            lc = new KasLc();
            createNotificationChannel(context);
        }

        enable();

        return true;
    }

    private static boolean isKasSyncDisabled(Context context) {
        // Defaults to 1, so the feature stays on when the kas_data_sync entry is missing, when
        // there is no meta-data bundle (the resulting exception is caught) or on any lookup error.
        // Only a value of 0 or less disables it.
        int config = 1;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            config = appInfo.metaData.getInt("kas_data_sync", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config > 0 ? false : true;
    }

    static void enable() {
        if (inited()) {
            // ctxRef.get() is null once the weak Activity has been collected; then nothing is
            // registered and enable stays false.
            if (!enable && null != ctxRef.get()) {
                Log.i(TAG, "enable");
                registerLc(ctxRef.get());
                enable = true;
            }
        }
    }

    public static void disable() {
        if (inited()) {
            if (enable && null != ctxRef.get()) {
                Log.i(TAG, "disable");
                // Unregisters the callbacks and sends the stop intent; a later enable can register
                // them again.
                unregisterLc(ctxRef.get());
                stop(ctxRef.get());
                enable = false;
            }
        }
    }

    public static boolean inited() {
        return null != ctxRef;
    }

    static String createNotificationChannel(Context context) {
        // Created once per process, and only on O and later, with IMPORTANCE_NONE and private
        // lock-screen visibility. The id is returned on every release, so callers can pass it
        // without checking the version.
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_NONE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        return CHANNEL_ID;
    }

    static int getResId(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists in the app package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    static String getTextWithAppName(Context context, String resStr) {
        // The target string is formatted with the app name as its argument: a resource "%1$s is
        // running" with app_name "Demo" gives "Demo is running". A missing app_name gives an empty
        // argument, and a missing target gives an empty string.
        int resId = getResId(context, "app_name", "string");
        String appName = resId <= 0 ? "" : context.getString(resId);
        int textId = getResId(context, resStr, "string");
        return textId > 0 ? context.getString(textId, appName) : "";
    }

    static String getText(Context context, String resStr) {
        int resId = getResId(context, resStr, "string");
        return resId > 0 ? context.getString(resId) : "";
    }

    /**
     * Registered on the Application, so it receives events for every activity of the app, not just
     * the init one.
     */
    private static final class KasLc implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            layerCnt++;
            Log.i(TAG, "onActivityStarted(" + layerCnt + "), " + activity);

            // A service started while the app was in the background is stopped as soon as any
            // activity starts again.
            if (didCallService) {
                Log.i(TAG, "to stop service");
                stop(activity);
                didCallService = false;
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            layerCnt--;
            Log.i(TAG, "onActivityStopped(" + layerCnt + "), " + activity);
            if (layerCnt <= 0) {
                // The start is delayed 1000 ms and the count is checked again. So if A stops, the
                // count drops to 0, and if B starts within that second, the count is back to 1.
                // The runnable then does nothing.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            if (layerCnt <= 0) {
                                Log.i(TAG, "to start service(" + layerCnt + ")");
                                start(activity);
                                didCallService = true;
                            }

                        }
                    }
                }, 1000);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "onActivityDestroyed: " + activity);
            // Only the activity passed to init counts here; destroying any other activity changes
            // nothing.
            if (ctxRef != null && ctxRef.get() == activity) {
                stop(activity);
                destroyed = true;
            }
        }
    }

    public static void start(Context context) {
        try {
            // On O and later, startForegroundService obliges DaemonService to call
            // startForeground, which it does in onCreate. Any Throwable from starting is caught
            // and printed.
            Intent service = new Intent(context, DaemonService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void stop(Context context) {
        try {
            // Stopping is done through startService with the STOP_SELF action, handled in
            // DaemonService.onStartCommand, rather than through stopService.
            Intent service = new Intent(context, DaemonService.class);
            service.setAction(ACTION_STOP_SELF);
            context.startService(service);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void registerLc(Context context) {
        // A Context that is neither an Application nor an Activity registers nothing.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(lc);
        } else if (context instanceof Activity) {
            ((Activity) context).getApplication().registerActivityLifecycleCallbacks(lc);
        }
    }

    private static void unregisterLc(Context context) {
        if (context instanceof Application) {
            ((Application) context).unregisterActivityLifecycleCallbacks(lc);
        } else if (context instanceof Activity) {
            ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(lc);
        }
    }

    /**
     * The text is read in DaemonService.onCreate, so it takes effect the next time the service is
     * created.
     */
    public static void setForegroundMessage(String message) {
        FG_MSG = message;
    }

    /**
     * Read in DaemonService.onCreate, so a change applies from the next service start.
     */
    static boolean isBackgroundAudioOn = true;

    public static void SetBackgroundAudioOn(boolean isBackgroundAudioOn) {
        DaemonUtil.isBackgroundAudioOn = isBackgroundAudioOn;
    }

    static void writeOnTimeout(Context context) {
        // Stores the time of the latest system timeout, in milliseconds since the epoch; apply
        // writes it asynchronously.
        SharedPreferences preferences = context.getSharedPreferences("kas_timeout", Context.MODE_PRIVATE);
        preferences.edit().putLong("last_timestamp", System.currentTimeMillis()).apply();
    }
}
