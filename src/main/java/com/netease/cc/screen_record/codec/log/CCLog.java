/*
 * Routes recorder log lines to a RecorderUtil sink, or to the Android log while none is set.
 * Passing null to setRecorderUtil switches back to the Android log.
 */
package com.netease.cc.screen_record.codec.log;

import android.util.Log;

import com.netease.cc.screen_record.codec.RecorderUtil;

/**
 * Log of the screen recorder: to the Android log, or to the RecorderUtil set with setRecorderUtil.
 */
public class CCLog {
    /**
     * volatile, so a sink set on one thread is seen by loggers on other threads.
     */
    private static volatile RecorderUtil mRecorderUtil = null;

    public static void setRecorderUtil(RecorderUtil recorderUtil) {
        mRecorderUtil = recorderUtil;
    }

    public static void v(String tag, String msg) {
        // Read once into a local, so a concurrent change to null between the check and the call
        // cannot cause a NullPointerException.
        RecorderUtil util = mRecorderUtil;
        if (util != null) {
            util.logv(tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        RecorderUtil util = mRecorderUtil;
        if (util != null) {
            util.logd(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        RecorderUtil util = mRecorderUtil;
        if (util != null) {
            util.logi(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        RecorderUtil util = mRecorderUtil;
        if (util != null) {
            util.logw(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        RecorderUtil util = mRecorderUtil;
        if (util != null) {
            util.loge(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
