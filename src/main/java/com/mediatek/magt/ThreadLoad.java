package com.mediatek.magt;

/**
 * A critical thread registered for analysis.
 */
public class ThreadLoad {
    /**
     * Sent to the service as four ints in this field order.
     */
    public int tid;
    public int tidGroup;
    public int priority;
    public int preemptTime;
}
