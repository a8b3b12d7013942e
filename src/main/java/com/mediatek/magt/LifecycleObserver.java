/*
 * Only resume and pause act, passing 1 or 0 to MAGTServiceAPI.setForeground, so with several
 * activities the flag follows whichever event came last; switching from A to B pauses A, then
 * resumes B, leaving 1.
 */
package com.mediatek.magt;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the service whether the game is in the foreground, from its activities' resume and pause.
 */
final class LifecycleObserver implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityResumed(Activity activity) {
        MAGTServiceAPI.setForeground(1);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        MAGTServiceAPI.setForeground(0);
    }

    /**
     * The other five callbacks exist only because the interface requires them and leave the flag
     * untouched.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
