package com.netease.ntunisdk.piclib.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * A unit of background work run by TaskExecutor: doInBackground runs on a worker thread, then
 * onSuccess or onFailure and finally onDone run on the main thread. onDone runs in every case, also
 * after a failure or a cancel; a cancelled task gets no onSuccess or onFailure.
 */
public abstract class Task<T> implements Runnable {

    /**
     * One handler on the main looper, so callbacks reach the UI thread whichever worker ran the
     * task.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * volatile because the flag is written by cancel() on one thread and read by workers and the
     * main thread.
     */
    private volatile boolean canceled;

    public abstract T doInBackground() throws Throwable;

    public abstract void onSuccess(T result);

    public abstract void onFailure(Throwable t);

    public abstract void onCancel();

    protected void onDone() {
        TaskExecutor.finished(this);
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Marks the task cancelled and calls onCancel once; later calls do nothing.
     */
    public void cancel() {
        // Check and set are done under one lock, so two racing cancels call onCancel only once.
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
        }
        // onCancel runs on the caller's thread and outside the lock.
        onCancel();
    }

    @Override
    public void run() {
        T result = null;
        Throwable error = null;
        // A task cancelled before it starts skips doInBackground but still posts onDone, so
        // TaskExecutor drops it.
        if (!canceled) {
            try {
                result = doInBackground();
            } catch (Throwable t) {
                error = t;
            }
        }
        final T finalResult = result;
        final Throwable finalError = error;
        MAIN.post(() -> {
            try {
                // Checked again on the main thread, so a cancel during doInBackground discards the
                // result.
                if (!canceled) {
                    if (finalError == null) {
                        onSuccess(finalResult);
                    } else {
                        onFailure(finalError);
                    }
                }
            } finally {
                // In finally so onDone, and with it removal from TaskExecutor, happens even if a
                // callback throws.
                onDone();
            }
        });
    }
}
