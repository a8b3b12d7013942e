/*
 * Keeps one instance per process, registered once on the Application's lifecycle callbacks. It
 * counts activities that have started but not stopped. When the count drops to zero, it tells the
 * routing set by setRouting that the app went to the background (1). When an activity starts after
 * that, it reports the return (0). The inBackground flag makes each transition report once, and
 * the first launch reports nothing.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.netease.cc.org.webrtc.Logging;

/**
 * Follows the app's activities and tells the audio routing when the app goes to the background (1) or comes
 * back (0).
 */
public class WebRtcAudioInitializer implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "WebRtcAudioInitializer";
    private static WebRtcAudioInitializer instance;

    private volatile WebRtcAudioRouting routing;
    private int startedActivities = 0;
    private boolean inBackground = false;

    /**
     * The first caller's context registers the callbacks; later calls ignore their context and
     * return the same instance.
     */
    public static synchronized WebRtcAudioInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new WebRtcAudioInitializer();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void setRouting(WebRtcAudioRouting routing) {
        this.routing = routing;
    }

    private void notifyRouting(int status) {
        Logging.d(TAG, "background " + status);
        // The volatile field is read once, so a concurrent setRouting(null) cannot clear it
        // between the check and the call.
        WebRtcAudioRouting current = routing;
        if (current != null) {
            current.onBackgroundChange(status);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // inBackground starts false, so the very first activity start notifies nothing.
        if (inBackground) {
            inBackground = false;
            notifyRouting(0);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The greater-than-zero guard keeps the count from going negative. For example, if an
        // activity had already started before registration, its stop finds 0 and changes nothing.
        if (startedActivities > 0 && --startedActivities == 0) {
            inBackground = true;
            notifyRouting(1);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
