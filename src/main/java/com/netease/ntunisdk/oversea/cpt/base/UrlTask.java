/*
 * Runs a subclass's background work off the UI thread, wraps the value or error in a Result, and
 * hands it to a Callback on the activity's UI thread. execute picks either a bare runnable (quiet
 * mode) or an AsyncTask that shows and dismisses a Progress around the work. Call the chained
 * setters before execute, since the fields are only read once the task runs.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.app.Activity;
import android.os.AsyncTask;

import com.netease.ntunisdk.oversea.cpt.SDKContext;

public abstract class UrlTask<T> {
    protected Progress mProgress;
    private Callback<T> mCallback;
    protected boolean mInQuietMode; // quiet模式下，不显示进度
    protected Activity mActivity;

    public UrlTask(Activity activity, Callback<T> callback) {
        this.mActivity = activity;
        this.mCallback = callback;
    }

    public UrlTask<T> setProgress(Progress progress) {
        this.mProgress = progress;
        return this;
    }

    public UrlTask<T> setInQuietMode(boolean inQuietMode) {
        this.mInQuietMode = inQuietMode;
        return this;
    }

    /**
     * Quiet-mode path. It runs on AsyncTask's shared executor without touching Progress, and
     * onPostPerform moves delivery to the UI thread itself.
     */
    private class BaseRunnable implements Runnable {
        @Override
        public void run() {
            Result<T> result = runInBackground();
            onPostPerform(result);
        }
    }

    private class DefaultTask extends AsyncTask<Void, Void, Result<T>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Result<T> doInBackground(Void... voidsParams) {
            return runInBackground();
        }

        @Override
        protected void onPostExecute(Result<T> result) {
            super.onPostExecute(result);
            dismissProgress();
            onPostPerform(result);
        }
    }

    /**
     * Never throws. Any exception other than ApiException becomes code 2 with its message, so with
     * fallback enabled an unexpected crash in performInBackground reaches onSkip, not onFailed.
     */
    private Result<T> runInBackground() {
        Result<T> result;
        try {
            T data = performInBackground();
            result = new Result<>(data);
        } catch (ApiException e) {
            result = new Result<>(e.getCode(), e.getMsg());
        } catch (Exception e) {
            result = new Result<>(2, e.getMessage());
        }
        return result;
    }

    private void onPostPerform(final Result<T> result) {
        // With a null activity there is no UI thread to post to, so the result is dropped and the
        // callback never fires.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback == null) {
                        return;
                    }
                    if (result == null) {
                        return;
                    }
                    if (result.success) {
                        mCallback.onSuccess(result.data);
                    } else {
                        // With fallback disabled, every failure goes to onFailed whatever its
                        // code.
                        if (SDKContext.getInstance().isDisableFallback()) {
                            mCallback.onFailed(result.code, result.message);
                        } else {
                            // codes 1, 2 and 3 are skipped instead of reported as failures
                            if (result.code == 2 || result.code == 1 || result.code == 3) {
                                mCallback.onSkip(result.code, result.message);
                            } else {
                                mCallback.onFailed(result.code, result.message);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each call starts a fresh run of performInBackground.
     */
    public void execute() {
        if (mInQuietMode) {
            AsyncTask.execute(new BaseRunnable());
        } else {
            new DefaultTask().execute();
        }
    }

    protected void showProgress() {
        // mActivity is dereferenced here, so a non-quiet task with a Progress needs a non-null
        // activity.
        if (mProgress != null && !mActivity.isFinishing()) {
            mProgress.show();
        }
    }

    protected void dismissProgress() {
        // Dismiss is called even when show was skipped because the activity was finishing.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    /**
     * 执行后台任务
     *
     * @return 任务结果
     * @throws ApiException ApiException
     */
    protected abstract T performInBackground() throws ApiException;
}
