/*
 * Lazily created singleton that runs each submitted Task on one static thread pool.
 */
package com.netease.ntunisdk.tasks;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TaskExecutor {

    private final ExecutorService executorService;

    private static final int CORE_SIZE = 4;
    private static final int MAX_SIZE = 8;
    private static final int KEEP_ALIVE = 30; // second
    private static final int BLOCK_QUEUE_SIZE = 100;
    /**
     * Tasks beyond 4 running threads wait in the 100-slot queue, and extra threads up to 8 start
     * only once it is full; a submit after that is rejected by the default policy, which throws
     * RejectedExecutionException.
     */
    private static ExecutorService EXECUTOR_SERVICE =
            new ThreadPoolExecutor(CORE_SIZE, MAX_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                                   new ArrayBlockingQueue<Runnable>(BLOCK_QUEUE_SIZE));

    private static TaskExecutor sInstance;

    private TaskExecutor() {
        executorService = EXECUTOR_SERVICE;
    }

    public static TaskExecutor getInstance() {
        // Locking on the class makes concurrent first calls create only one instance.
        synchronized (TaskExecutor.class) {
            if (sInstance == null) {
                sInstance = new TaskExecutor();
            }
        }
        return sInstance;
    }


    public void submit(final Task task) {
        // A null task is ignored rather than queued.
        if(task==null) return;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
