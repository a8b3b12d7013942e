package com.mediatek.magt;

/**
 * One system tracing index and its two values.
 */
public class SystemIndex {
    /**
     * MagtServiceProxy reads the three fields as ints in this order.
     */
    public int indexId;
    public int value0;
    public int value1;
}
