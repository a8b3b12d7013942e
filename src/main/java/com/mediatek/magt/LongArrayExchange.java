/*
 * Alloc and ExportData work as a pair: Alloc hands the native side an empty PerfReport, and
 * ExportData flattens a report into fixed int slots, so the order of its assignments is the
 * layout.
 */
package com.mediatek.magt;

/**
 * Type 4: one PerfReport as its 14 values, in field order.
 */
final class LongArrayExchange extends TypeExchange {
    LongArrayExchange() {
        super(4);
    }

    @Override
    public Object Alloc(int type, int num) {
        // Type and num are ignored; one report is made whatever count is asked for.
        return new PerfReport();
    }

    @Override
    public int ExportData(Object obj, int type, int[] buffer, int msg_id, int num) {
        PerfReport report = (PerfReport) obj;
        // With fewer than 14 slots nothing is written; a larger buffer keeps its extra slots
        // untouched.
        if (buffer.length < 14) {
            return -2;
        }
        buffer[0] = report.frameId;
        buffer[1] = report.targetFps;
        buffer[2] = report.platformSupport;
        buffer[3] = report.cpuStatus;
        buffer[4] = report.cpuFrameTime;
        buffer[5] = report.cpuPerfIndex;
        buffer[6] = report.cpuLoadIndex;
        buffer[7] = report.gpuStatus;
        buffer[8] = report.gpuFrameTime;
        buffer[9] = report.gpuPerfIndex;
        buffer[10] = report.gpuLoadIndex;
        buffer[11] = report.curTemperature;
        buffer[12] = report.thermalStatus;
        buffer[13] = report.thermalTempBudget;
        return 1;
    }
}
