/*
 * Singleton FIFO holding up to 256 WebCacheData entries: offer appends and poll removes the
 * oldest, returning null when the queue is empty.
 */
package com.netease.ntunisdk.oversea.cpt;

import java.util.concurrent.ArrayBlockingQueue;

public class MethodCache {
    private static MethodCache sInstance;

    private ArrayBlockingQueue<WebCacheData> mExtendMethods = new ArrayBlockingQueue<>(256);

    private MethodCache() {

    }

    public static MethodCache getInstance() {
        if (sInstance == null) {
            synchronized (MethodCache.class) {
                if (sInstance == null) {
                    sInstance = new MethodCache();
                }
            }
        }
        return sInstance;
    }

    public synchronized void offer(WebCacheData data) {
        // add throws IllegalStateException once 256 entries are held, instead of dropping the new
        // entry.
        mExtendMethods.add(data);
    }

    public synchronized WebCacheData poll() {
        return mExtendMethods.poll();
    }

}
