package com.mediatek.magt;

/**
 * The service's performance report of one frame.
 */
public class PerfReport {
    /**
     * MagtServiceProxy reads and LongArrayExchange writes these fields in this order. Keep all
     * three matched.
     */
    public int frameId;
    public int targetFps;
    public int platformSupport;
    public int cpuStatus;
    public int cpuFrameTime;
    public int cpuPerfIndex;
    public int cpuLoadIndex;
    public int gpuStatus;
    public int gpuFrameTime;
    public int gpuPerfIndex;
    public int gpuLoadIndex;
    public int curTemperature;
    /** Given from platform support level 200, else -1. */
    public int thermalStatus;
    public int thermalTempBudget;
}
