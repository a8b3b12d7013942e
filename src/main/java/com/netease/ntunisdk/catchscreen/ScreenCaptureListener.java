/*
 * Registers an Android 14+ screen-capture callback on an Activity and forwards each capture to the
 * SdkCatchScreenshot held weakly here. Capture callbacks run through the executor, which posts
 * them onto that object's handler. Register and unregister share one lazily created callback and
 * the alreadyRegistered flag, so repeated registration does nothing and unregistering needs a
 * prior successful registration.
 */
package com.netease.ntunisdk.catchscreen;

import android.app.Activity;
import android.os.Build;

import com.netease.ntunisdk.SdkCatchScreenshot;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class ScreenCaptureListener {
    private static final String TAG = ScreenCaptureListener.class.getSimpleName();

    /**
     * Held weakly so this listener does not keep the screenshot object alive; once it is
     * collected, posts and captures are silently dropped.
     */
    private final WeakReference<SdkCatchScreenshot> sdkCatchScreenshotRef;

    /**
     * 执行器，通过SdkCatchScreenshot的Handler分发{@link Activity.ScreenCaptureCallback#onScreenCaptured()}回调
     */
    private final Executor executor;
    /**
     * Set only after registerScreenCaptureCallback returns without throwing, so a failed
     * registration leaves it false.
     */
    private boolean alreadyRegistered;
    private ScreenCaptureCallbackImpl screenCaptureCallback;

    public ScreenCaptureListener(SdkCatchScreenshot sdkCatchScreenshot) {
        sdkCatchScreenshotRef = new WeakReference<>(sdkCatchScreenshot);

        executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                try {
                    SdkCatchScreenshot sdkCatchScreenshot = sdkCatchScreenshotRef.get();
                    if (sdkCatchScreenshot != null)
                        sdkCatchScreenshot.getmHandler().post(command);
                } catch (Throwable t) {
                    if (UniSdkUtils.isDebug) {
                        t.printStackTrace();
                    }
                    UniSdkUtils.e(TAG, "execute -> t: " + t);
                }
            }
        };
    }

    /**
     * 注册录屏监听器<br>
     * 已注册时不会重复注册
     */
    public void registerScreenCapture(Activity activity) {
        try {
            // Below API 34 the capture-callback API is absent, so both methods do nothing there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // The same instance must be handed to unregisterScreenCaptureCallback, so it is
                // created once and reused.
                if (screenCaptureCallback == null)
                    screenCaptureCallback = new ScreenCaptureCallbackImpl();

                // The flag is per listener, not per activity: while registered with one activity,
                // a call with another activity returns here.
                if (alreadyRegistered) {
                    return;
                }
                activity.registerScreenCaptureCallback(executor, screenCaptureCallback);
                alreadyRegistered = true;
            }
        } catch (Throwable t) {
            if (UniSdkUtils.isDebug) {
                t.printStackTrace();
            }
            UniSdkUtils.e(TAG, "registerScreenCapture -> t: " + t);
        }
    }

    /**
     * 注销录屏监听器
     */
    public void unregisterScreenCapture(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (screenCaptureCallback != null && alreadyRegistered) {
                    activity.unregisterScreenCaptureCallback(screenCaptureCallback);
                    alreadyRegistered = false;
                }
            }
        } catch (Throwable t) {
            if (UniSdkUtils.isDebug) {
                t.printStackTrace();
            }
            UniSdkUtils.e(TAG, "unregisterScreenCapture -> t: " + t);
        }
    }

    private class ScreenCaptureCallbackImpl implements Activity.ScreenCaptureCallback {
        @Override
        public void onScreenCaptured() {
            try {
                SdkCatchScreenshot sdkCatchScreenshot = sdkCatchScreenshotRef.get();
                if (sdkCatchScreenshot == null)
                    return;
                // Captures within the delay after the front time are ignored, e.g. front time 1000
                // ms and delay 500 ms: a capture at 1300 gives 300 < 500 and is skipped, while one
                // at 1600 is handled.
                if (System.currentTimeMillis() - sdkCatchScreenshot.getOnFrontTime() < sdkCatchScreenshot.getDelayIntervalMilSec()) {
                    return;
                }
                // 处理录屏事件
                sdkCatchScreenshot.handleScreenCapture();
            } catch (Throwable t) {
                if (UniSdkUtils.isDebug) {
                    t.printStackTrace();
                }
                UniSdkUtils.e(TAG, "onScreenCaptured -> t: " + t);
            }
        }
    }
}
