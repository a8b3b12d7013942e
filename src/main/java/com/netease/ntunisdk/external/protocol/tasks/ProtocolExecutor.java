/*
 * Runs one ProtocolCallable and reports its integer outcome to an OnProtocolCallback. The chained
 * setters store the situation, task and callback, and execute() reads them only later, so they
 * must be set before execute(). The work is handed to AsyncTask.concurrentExecute. Every outcome,
 * including a missing task or a thrown exception, is wrapped in a ProtocolResult and posted
 * through SysHelper with zero delay.
 */
package com.netease.ntunisdk.external.protocol.tasks;

import com.netease.ntunisdk.external.protocol.Situation;
import com.netease.ntunisdk.external.protocol.utils.AsyncTask;
import com.netease.ntunisdk.external.protocol.utils.SysHelper;

public class ProtocolExecutor {

    private Situation mSituation;
    private ProtocolCallable<Integer> task;
    private OnProtocolCallback callback;

    public ProtocolExecutor setSituation(Situation situation) {
        this.mSituation = situation;
        return this;
    }

    public ProtocolExecutor submitTask(ProtocolCallable<Integer> task) {
        this.task = task;
        return this;
    }

    public ProtocolExecutor setCallback(OnProtocolCallback callback) {
        this.callback = callback;
        return this;
    }

    public void execute() {
        AsyncTask.concurrentExecute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task != null) {
                        int ret = task.call();
                        // The task's own Situation replaces the one set earlier, so the result
                        // reports the situation the task ended with.
                        mSituation = task.mSituation;

                        onPostResult(mSituation, new ProtocolResult(mSituation, ret, task.mProtocolInfo));
                    } else {
                        // With no task, RESULT_UNKNOWN is reported without any ProtocolInfo.
                        onPostResult(mSituation, new ProtocolResult(mSituation, ProtocolResult.RESULT_UNKNOWN, null));
                    }
                } catch (Exception e) {
                    onPostResult(mSituation, new ProtocolResult(mSituation, ProtocolResult.RESULT_UNKNOWN, task.mProtocolInfo));
                }
            }
        });
    }

    private void onPostResult(final Situation st, final ProtocolResult result) {
        SysHelper.postDelayedOnUIThread(new Runnable() {
            @Override
            public void run() {
                // A null callback drops the result silently.
                if (callback != null) {
                    callback.onFinish(result);
                }
            }
        }, 0);
    }
}
