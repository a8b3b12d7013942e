/*
 * Estimates this process's CPU usage as a percentage of all cores by sampling accumulated CPU time
 * from /proc/self/stat and elapsed real time, then dividing their deltas. One shared instance
 * keeps the previous samples. init must run first to read the clock-tick rate and core count and
 * to take the first CPU sample. Each update then reports usage since the previous sample.
 */
package com.netease.androidcrashhandler.util;

import android.os.Build;
import android.os.SystemClock;
import android.system.Os;
import android.system.OsConstants;

import java.io.File;
import java.util.regex.Pattern;

public class CpuCollector {

    private long lastRealtimeNanos = 0;
    private long lastCpuNanos = 0;
    private long clockSpeedHz = 1;
    private long numCores = 1;
    private final long NANOSECOND_PER_SECOND = 1000000000;
    /**
     * With the default 1 Hz this is one billion; init recomputes it, e.g. 100 Hz gives 10,000,000
     * ns per tick.
     */
    private double nanosecondsPerClockTick = (double) NANOSECOND_PER_SECOND / clockSpeedHz;
    private final File selfStat = new File("/proc/self/stat");
    private boolean isInit = false;
    /**
     * Splits on each single whitespace character, so the space-separated stat fields become array
     * entries.
     */
    private final Pattern newLinePattern = Pattern.compile("[\n\t\r ]");

    private static final CpuCollector instance = new CpuCollector();

    private CpuCollector(){
    }

    public static CpuCollector getInstance(){
        return instance;
    }

    public void init(){
        // android.system.Os exists only from API 21, so older devices stay uninitialized and
        // update returns 0.
        if(Build.VERSION.SDK_INT < 21) return;
        if(isInit) return;
        isInit = true;
        clockSpeedHz = Os.sysconf(OsConstants._SC_CLK_TCK);
        numCores = Os.sysconf(OsConstants._SC_NPROCESSORS_CONF);
        LogUtils.d("trace", "CPU clock speed: " + clockSpeedHz + " Hz numCores: " + numCores);
        nanosecondsPerClockTick = (double) NANOSECOND_PER_SECOND / clockSpeedHz;
        // Primes the CPU baseline so the first update measures a delta rather than the process's
        // total CPU time.
        lastCpuNanos = readTotalCpuNanos();
    }

    public int update(){
        if (!isInit) return 0;
        if (Build.VERSION.SDK_INT >= 21) {
            long realtimeNanos = SystemClock.elapsedRealtimeNanos();
            long deltaRealtimeNanos = realtimeNanos - lastRealtimeNanos;
            lastRealtimeNanos = realtimeNanos;

            long currentCpuNanos = readTotalCpuNanos();
            long deltaCpuNanos = currentCpuNanos - lastCpuNanos;
            lastCpuNanos = currentCpuNanos;
            // Example: 500,000,000 ns of CPU over 1,000,000,000 ns of real time on 4 cores gives
            // 0.5 / 4 * 100 = 12.5, returned as 12 after truncation.
            double cpuUsagePercent = ((double) deltaCpuNanos / (double) deltaRealtimeNanos)
                    / (double) numCores * 100d;
            LogUtils.d("trace", "CPU usage: " + cpuUsagePercent);
            return (int) cpuUsagePercent;
        }
        return 0;
    }

    private long readTotalCpuNanos() {
        String stat = null;
        try {
            // Clearing isInit on failure makes update return 0 until init runs again.
            stat = CUtil.file2Str(selfStat.getAbsolutePath());
        } catch (Throwable t) {
            // Disable collection; falls through to return 0.
            isInit = false;
            LogUtils.e("trace","Unable to read /proc/self/stat file. Disabling cpu collection.");
        }
        if (stat != null) {
            stat = stat.trim();
            LogUtils.d("trace","stat: "+stat);
            String[] parts = newLinePattern.split(stat);
            try {
                long userClockTicks = Long.parseLong(parts[13]);  // Utime is field 14 (but the array index is offset by 1)
                long systemClockTicks = Long.parseLong(parts[14]);  // Stime is field 15 (but the array index is offset by 1)
                long childUserClockTicks = Long.parseLong(parts[15]);
                long childSystemClockTicks = Long.parseLong(parts[16]);
                // Sums user and system ticks of the process and its waited-for children, then
                // converts them to nanoseconds, e.g. 250 ticks at 10,000,000 ns each is
                // 2,500,000,000 ns.
                return (long) ((userClockTicks + systemClockTicks
                        + childUserClockTicks + childSystemClockTicks)
                        * nanosecondsPerClockTick);
            } catch (Throwable t) {
                // Ignore error and just return 0.
                LogUtils.e("trace","Error parsing /proc/self/stat file.");
            }
        }
        return 0;
    }
}
