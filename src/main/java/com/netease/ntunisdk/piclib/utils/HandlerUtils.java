/*
 * Runs file deletions off the caller's thread. PicHandler is a singleton created on first
 * getInstance and bound to a dedicated HandlerThread started there. Callers post a message with
 * what set to DELETE_IMAGE and a List<String> of paths as obj. handleMessage deletes those files
 * through ThreadUtils.FileRelative on the background thread. Other message codes are ignored, and
 * failures are only logged.
 */
package com.netease.ntunisdk.piclib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.List;

/**
 * Handler帮助类
 */

public class HandlerUtils {
    public static final int DELETE_IMAGE = 1;

    public static class PicHandlerThread extends HandlerThread{

        public PicHandlerThread(String name) {
            super(name);
        }
    }

    public static class PicHandler extends Handler{

        private static final String TAG = "PicHandler";

        public static PicHandler instance = null;

        private final ThreadUtils.FileRelative fileRelative = new ThreadUtils.FileRelative();


        private PicHandler(@NonNull Looper looper) {
            super(looper);
        }

        public static PicHandler getInstance() {
            if (instance == null) {
                synchronized (PicHandler.class) {
                    if (instance == null) {
                        // Started before getLooper, which waits until the thread's looper is
                        // ready.
                        PicHandlerThread thread = new PicHandlerThread("PicHandlerThread");
                        thread.start();
                        instance = new PicHandler(thread.getLooper());
                    }
                }
            }
            return instance;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == DELETE_IMAGE) {
                    // A non-list obj throws ClassCastException, which the catch below logs.
                    List<String> paths = (List<String>) msg.obj;
                    fileRelative.deleteFiles(paths);
                }
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "handleMessage -> e: " + e.getMessage());
            }
        }
    }

}
