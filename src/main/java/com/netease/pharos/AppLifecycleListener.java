/*
 * Tracks whether the app is in the foreground or background by counting the application's started
 * activities, and reports each change to one callback. Tracking begins once attachApplication is
 * called with an application; repeat calls are ignored through hasRegister. A start that brings
 * the count to one reports foreground, and a stop that brings it to zero reports background.
 * Neither is reported across a configuration change, such as a rotation, so a recreated activity
 * does not cause a false background then foreground.
 */
package com.netease.pharos;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class AppLifecycleListener {

    /**
     * Number of activities that have started and not yet stopped.
     */
    private int activityCount = 0;
    public static final String STATUS_FOREGROUND = "foreground";
    public static final String STATUS_BACKGROUND = "background";
    /**
     * Updated on every stop; the next start that reaches a count of one reads it to skip a
     * foreground report after a configuration-change stop.
     */
    private boolean isChangingConfig = false;
    private static AppLifecycleListener sInstance;
    private Callback callback;
    public boolean hasRegister = false;

    public static AppLifecycleListener getInstance() {
        if (sInstance == null) {
            synchronized (AppLifecycleListener.class) {
                if (sInstance == null) {
                    sInstance = new AppLifecycleListener();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores a single callback, replacing any earlier one.
     */
    public void addCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts as foreground, so isBackground stays false until the first background change.
     */
    private String mCurrentStatus = STATUS_FOREGROUND;

    public synchronized void attachApplication(Application app) {
        if (app == null) {
            return;
        }
        if (hasRegister) {
            return;
        }
        hasRegister = true;

        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (++activityCount == 1 && !isChangingConfig) {
                    onAppForeground();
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
                isChangingConfig = activity.isChangingConfigurations();
                if (--activityCount == 0 && !isChangingConfig) {
                    onAppBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void onAppForeground() {
        mCurrentStatus = STATUS_FOREGROUND;
        if (callback != null) {
            callback.onFinish(STATUS_FOREGROUND);
        }
    }

    private void onAppBackground() {
        mCurrentStatus = STATUS_BACKGROUND;
        if (callback != null) {
            callback.onFinish(STATUS_BACKGROUND);
        }
    }

    /**
     * Checks the given string, not the tracked state, ignoring case; null gives false.
     */
    public static boolean isForeground(final String status) {
        if (STATUS_FOREGROUND.equalsIgnoreCase(status)) {
            return true;
        }
        return false;
    }

    public boolean isBackground() {
        if (STATUS_BACKGROUND.equalsIgnoreCase(mCurrentStatus)) {
            return true;
        }
        return false;
    }

}
