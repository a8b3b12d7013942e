// Stands in for the JNI backend of MediaTek's native MAGT library (not available). As the library
// does, it hands each call to the SDK's Java dispatcher MAGTService by method code (CallIntMethod,
// CallObjectMethod), which talks to the system service "magt". Boost targets: 0 CPU, 1 GPU,
// 2 GPU with dynamic latency. The fps of the vsync query is the last one set with setTargetFPS.
package com.mediatek.magt.impl;

import com.mediatek.magt.BoostRequest;
import com.mediatek.magt.GameConfig;
import com.mediatek.magt.MAGTService;
import com.mediatek.magt.NativeHolder;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemIndex64;
import com.mediatek.magt.ThreadLoad;

public final class MAGTServiceNativeImpl implements ServiceBackend {
    private static final int[] NO_INTS = new int[0];
    private final MAGTService dispatcher = new MAGTService();
    private int targetFps;

    private int call(int code, int... args) {
        return dispatcher.CallIntMethod(code, args, new long[0]);
    }

    private int call(int code, int[] args, Object... objects) {
        return dispatcher.CallObjectMethod(code, args, objects);
    }

    /** The context id is the one release takes; the target fps comes later with setTargetFPS. */
    @Override
    public int init(int type, int procId, int threadId, int contextId, byte[] license) {
        return call(101, new int[] { type, contextId, 0, threadId }, (Object) license);
    }

    @Override
    public int stopService(int contextId) {
        return call(113, contextId);
    }

    @Override
    public int startService(int contextId) {
        return call(112, contextId);
    }

    @Override
    public void release(int contextId) {
        call(102, contextId);
    }

    @Override
    public int boostCPU(int contextId, int mode, int value) {
        return call(117, getProcessId(), mode, 0, value, 0);
    }

    @Override
    public int queryBoostCPU(BoostRequest request) {
        return call(118, new int[] { 0 }, request);
    }

    @Override
    public int boostGPU(int contextId, int mode, int value) {
        return call(117, getProcessId(), mode, 1, value, 0);
    }

    @Override
    public int dynaBoostGPU(int contextId, int mode, int value) {
        return call(117, getProcessId(), mode, 2, value, 0);
    }

    @Override
    public int predictWorkload(int fps, int precTime, int cpuTime) {
        return call(111, fps, precTime, cpuTime);
    }

    @Override
    public int queryBoostGPU(BoostRequest request) {
        return call(118, new int[] { 1 }, request);
    }

    @Override
    public int setOption(int key, int value) {
        return call(115, key, value);
    }

    @Override
    public int getOption(int key) {
        return call(116, key);
    }

    @Override
    public int querySystemIndex(int contextId, int connectionId, SystemIndex buffer) {
        return call(107, new int[] { contextId, connectionId }, buffer);
    }

    @Override
    public int querySystemIndices(int contextId, int connectionId, SystemIndex[] buffer, int count) {
        return call(108, new int[] { contextId, connectionId, count }, (Object) buffer);
    }

    @Override
    public int querySystemIndices64(int contextId, int connectionId, SystemIndex64[] buffer, int count) {
        return call(119, new int[] { contextId, connectionId, count }, (Object) buffer);
    }

    @Override
    public int getPerfReport(PerfReport perf, SystemIndex[] loadValues, int loadCount) {
        return call(110, new int[] { loadCount }, perf, loadValues);
    }

    @Override
    public int sendConfigData(int contextId, String data) {
        return call(121, new int[] { contextId }, data);
    }

    @Override
    public int queryServiceVersion(int sdkVersion) {
        return call(10, sdkVersion);
    }

    @Override
    public int registerCriticalThreads(ThreadLoad[] loads, int count) {
        return call(105, new int[] { count }, (Object) loads);
    }

    @Override
    public int unregisterCriticalThreads(int[] tids, int count) {
        return call(106, new int[] { count }, (Object) tids);
    }

    /** The time in longs[0], or the error code. */
    @Override
    public long getTimeToNextVSyncNano(int idGPU) {
        long[] time = new long[1];
        int ret = dispatcher.CallIntMethod(122, new int[] { targetFps }, time);
        return ret == 0 ? time[0] : ret;
    }

    @Override
    public int getThreadId() {
        return android.os.Process.myTid();
    }

    @Override
    public int getProcessId() {
        return android.os.Process.myPid();
    }

    @Override
    public int initGameConfig(GameConfig[] configs, int count) {
        return call(103, new int[] { count }, (Object) configs);
    }

    @Override
    public int updateGameConfig(GameConfig[] configs, int count) {
        return call(104, new int[] { count }, (Object) configs);
    }

    /** The library keeps the mode; the SDK reads it back when it initializes. */
    @Override
    public int setDebugMode(int mode) {
        if (NativeHolder.library != null) {
            NativeHolder.library.debugMode = mode;
        }
        return call(9, mode);
    }

    @Override
    public int setTargetFPS(int contextId, int fps) {
        targetFps = fps;
        return call(120, contextId, fps);
    }

    /** In the foreground the service's timer runs, in the background it stops. */
    @Override
    public void setForeground(int foreground) {
        call(109, foreground);
    }

    @Override
    public void syncRenderingFrameId(int frameId) {
        dispatcher.CallIntMethod(114, new int[] { frameId, 0 }, new long[] { System.nanoTime() });
    }

    @Override
    public boolean isServiceConnected() {
        return call(2, NO_INTS) == 0;
    }
}
