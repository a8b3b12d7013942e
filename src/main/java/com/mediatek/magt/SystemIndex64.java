package com.mediatek.magt;

/**
 * One system tracing index with 64-bit values.
 */
public class SystemIndex64 {
    public int indexId;
    /**
     * LoadScheduler narrows these to int for SystemIndex callers.
     */
    public long value0;
    public long value1;
}
