package com.mediatek.magt;

/**
 * A boost hint: its level and how long it lasts.
 */
public class BoostRequest {
    /**
     * Exported as level, then duration, by FloatArrayExchange.
     */
    public int level;
    public int duration;
}
