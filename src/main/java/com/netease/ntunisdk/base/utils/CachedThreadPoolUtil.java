/*
 * Every caller of getInstance shares the one pool, which is created when the class loads. exec
 * hands jobs to it; the pool reuses idle threads and, when all are busy, starts new ones with no
 * upper bound.
 */
package com.netease.ntunisdk.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared cached thread pool for short background jobs.
 */
public class CachedThreadPoolUtil {

    private static final CachedThreadPoolUtil sInstance = new CachedThreadPoolUtil();

    /**
     * No shutdown is called on the pool anywhere in this class.
     */
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static CachedThreadPoolUtil getInstance() {
        return sInstance;
    }

    public void exec(Runnable runnable) {
        pool.execute(runnable);
    }
}
