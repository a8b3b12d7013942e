/*
 * Runs PriorityTasks on a fixed-size pool and tracks each one from execute until its onDone
 * removes it, so that cancel can reach both waiting and running tasks.
 */
package com.netease.ntunisdk.piclib.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs PriorityTasks on a small pool; waiting tasks come out newest first.
 */
public class TaskExecutor {

    /**
     * The processor count is clamped to 2..4, so 8 cores give 4 threads and 1 core gives 2.
     */
    private static final int THREADS = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    /**
     * Threads are daemons and do not keep the process alive.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "pic-lib-task");
                thread.setDaemon(true);
                return thread;
            });

    private static final Set<Task<?>> tasks = Collections.synchronizedSet(new HashSet<>());

    static {
        // Idle core threads also stop after 30 seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public static void execute(PriorityTask<?> task) {
        tasks.add(task);
        executor.execute(task);
    }

    /**
     * Cancels every task that is waiting or running; the executor stays usable for new tasks.
     */
    public static void cancel() {
        // A synchronized set must be locked while it is iterated, so it is copied first. cancel()
        // is then called outside the lock, which lets onCancel call back in.
        List<Task<?>> copy;
        synchronized (tasks) {
            copy = new ArrayList<>(tasks);
        }
        for (Task<?> task : copy) {
            task.cancel();
        }
    }

    static void finished(Task<?> task) {
        tasks.remove(task);
    }
}
