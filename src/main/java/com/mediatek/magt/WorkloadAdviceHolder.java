package com.mediatek.magt;

import java.util.TimerTask;

/**
 * The workload advice timer task of a service client: every tick it gets a perf report from the
 * service; a result of 0 or more is the advice. It shares its lock and report with the loading
 * judgement and calls back the registered callback when the advice changes.
 */
final class WorkloadAdviceHolder extends TimerTask {
    final Object lock;
    final PerfReport report;
    /** The pending advice, -1 when there is none. */
    int advice = -1;
    private final MAGTService owner;
    private final LoadingJudgement judgement;

    WorkloadAdviceHolder(MAGTService owner) {
        this.owner = owner;
        // The check is not synchronized, and the first holder made sets the shared judgement.
        if (LoadingJudgement.instance == null) {
            LoadingJudgement.instance = new LoadingJudgement();
        }
        judgement = LoadingJudgement.instance;
        lock = judgement.lock;
        report = judgement.perfReport;
    }

    @Override
    public void run() {
        MAGTServiceAPI.WorkloadAdviceCallback callback = null;
        int ret;
        synchronized (lock) {
            // A negative result keeps the previous advice and fires no callback.
            ret = owner.getPerfReport(report);
            if (ret < 0) {
                return;
            }
            // The new result is compared with the shared advice, so a change is reported once
            // across holders.
            if (judgement.advice != ret) {
                callback = judgement.adviceCallback;
            }
            advice = ret;
            judgement.advice = ret;
        }
        // The callback runs outside the lock, and the report can be refilled by the next tick
        // while it runs.
        if (callback != null) {
            callback.handleAdviceChanged(ret, report);
        }
    }
}
