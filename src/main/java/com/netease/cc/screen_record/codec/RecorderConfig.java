package com.netease.cc.screen_record.codec;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Options set through CCRecorder.setPropInt. enableSingleEglCore: the EGL display is initialised once
 * and not terminated when a recorder context is released. enableSyncRelease: the video encoder's codec is
 * released on the stopping thread instead of a thread of its own.
 */
public class RecorderConfig {
    /**
     * AtomicBoolean, so a value set on one thread is seen by the recording threads without a lock.
     */
    public static final AtomicBoolean enableSingleEglCore = new AtomicBoolean(false);
    public static final AtomicBoolean enableSyncRelease = new AtomicBoolean(false);
}
