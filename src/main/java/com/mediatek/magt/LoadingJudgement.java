package com.mediatek.magt;

/**
 * The latest workload advice and the perf report it was made on, for MAGTServiceAPI. Made by the
 * first workload advice timer.
 */
final class LoadingJudgement {
    /**
     * Shared by every WorkloadAdviceHolder and made by the first one.
     */
    static LoadingJudgement instance;

    final Object lock = new Object();
    final PerfReport perfReport = new PerfReport();
    /** The pending advice, -1 when there is none. */
    int advice = -1;
    MAGTServiceAPI.WorkloadAdviceCallback adviceCallback;
}
