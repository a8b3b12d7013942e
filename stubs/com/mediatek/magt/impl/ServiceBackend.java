// Stands in for the backend interface of MediaTek's native MAGT library (not available): the calls
// that MAGTServiceAPI hands on unchanged.
package com.mediatek.magt.impl;

import com.mediatek.magt.BoostRequest;
import com.mediatek.magt.GameConfig;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemIndex64;
import com.mediatek.magt.ThreadLoad;

public interface ServiceBackend {
    int init(int type, int procId, int threadId, int contextId, byte[] license);

    int stopService(int contextId);

    int startService(int contextId);

    void release(int contextId);

    int boostCPU(int contextId, int mode, int value);

    int queryBoostCPU(BoostRequest request);

    int boostGPU(int contextId, int mode, int value);

    int dynaBoostGPU(int contextId, int mode, int value);

    int predictWorkload(int fps, int precTime, int cpuTime);

    int queryBoostGPU(BoostRequest request);

    int setOption(int key, int value);

    int getOption(int key);

    int querySystemIndex(int contextId, int connectionId, SystemIndex buffer);

    int querySystemIndices(int contextId, int connectionId, SystemIndex[] buffer, int count);

    int querySystemIndices64(int contextId, int connectionId, SystemIndex64[] buffer, int count);

    int getPerfReport(PerfReport perf, SystemIndex[] loadValues, int loadCount);

    int sendConfigData(int contextId, String data);

    int queryServiceVersion(int sdkVersion);

    int registerCriticalThreads(ThreadLoad[] loads, int count);

    int unregisterCriticalThreads(int[] tids, int count);

    long getTimeToNextVSyncNano(int idGPU);

    int getThreadId();

    int getProcessId();

    int initGameConfig(GameConfig[] configs, int count);

    int updateGameConfig(GameConfig[] configs, int count);

    int setDebugMode(int mode);

    int setTargetFPS(int contextId, int fps);

    void setForeground(int foreground);

    void syncRenderingFrameId(int frameId);

    boolean isServiceConnected();
}
