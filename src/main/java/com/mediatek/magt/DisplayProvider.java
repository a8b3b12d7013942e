/*
 * Tracks the default display's refresh rate and, while running, rewrites the frame state's four
 * upcoming vsync times on each Choreographer frame. init records the display and publishes this
 * instance. update works out frameTime from the target fps, refresh rate and maxFps, but only when
 * the state is dirty. start and stop flip running under the lock. When customState is set, it
 * replaces defaultState in both update and doFrame.
 */
package com.mediatek.magt;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.Display;

/**
 * Follows the default display's vsync while the vsync service runs and keeps the frame state that
 * the game paces its frames on.
 */
final class DisplayProvider implements Choreographer.FrameCallback {
    /**
     * Set by init; isReady only reports whether some provider has been initialized.
     */
    static DisplayProvider instance;

    /**
     * Guards running and the frame state, which the main-thread frame callback and the callers of
     * update, start and stop share.
     */
    final Object lock = new Object();
    Display display;
    float refreshRate;
    /** The highest fps the service supports for vsync pacing, 0 when not given. */
    int maxFps;
    boolean running;
    VsyncFrameState customState;
    final VsyncFrameState defaultState = new VsyncFrameState();
    private final Handler main = new Handler(Looper.getMainLooper());

    static boolean isReady() {
        return instance != null;
    }

    void init(Context context) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        display = manager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display != null) {
            refreshRate = display.getRefreshRate();
        }
        instance = this;
    }

    /** Works the frame time out again when the target fps, refresh rate or max fps changed. */
    void update() {
        synchronized (lock) {
            VsyncFrameState state = customState != null ? customState : defaultState;
            // Nothing changes until the state is dirty and a positive refresh rate is known; with
            // no default display, refreshRate stays 0.
            if (!state.dirty || refreshRate <= 0) {
                return;
            }
            float fps = state.targetFps > 0 ? Math.min(state.targetFps, refreshRate) : refreshRate;
            if (maxFps > 0) {
                fps = Math.min(fps, maxFps);
            }
            long period = (long) (1e9 / refreshRate);
            // Example: at 120 Hz with a 40 fps target, the period is 8333333 ns and 120 / 40
            // rounds to 3, so frameTime is 24999999 ns.
            state.frameTime = period * Math.max(1, Math.round(refreshRate / fps));
            state.offsetEnabled = maxFps > 0;
            state.optionChanged = true;
            state.dirty = false;
        }
    }

    void start() {
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
        }
        update();
        // Posted to the main looper, because Choreographer.getInstance is per thread and needs a
        // looper thread.
        main.post(() -> Choreographer.getInstance().postFrameCallback(this));
    }

    void stop() {
        synchronized (lock) {
            running = false;
        }
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        synchronized (lock) {
            // After stop, the next frame returns before reposting, which ends the callback chain.
            if (!running) {
                return;
            }
            VsyncFrameState state = customState != null ? customState : defaultState;
            state.vsync0 = frameTimeNanos + state.offset;
            state.vsync1 = state.vsync0 + state.frameTime;
            state.vsync2 = state.vsync1 + state.frameTime;
            state.vsync3 = state.vsync2 + state.frameTime;
        }
        // Reposting from inside doFrame keeps one callback per frame for as long as running stays
        // true.
        Choreographer.getInstance().postFrameCallback(this);
    }
}
