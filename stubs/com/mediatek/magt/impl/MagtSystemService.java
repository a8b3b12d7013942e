// Stands in for MediaTek's system service "magt" of the device (not available; a host registers it
// with the ServiceManager under that name). It answers its version. It holds no licence keys, so no
// app licence verifies: init and register refuse every client with LICENCE_REFUSED (-8, the SDK's
// code for a rejected licence), and so does every call that needs an admitted client; the calls
// that answer nothing change nothing.
package com.mediatek.magt.impl;

import android.os.Binder;
import android.os.IBinder;

import com.mediatek.magt.BoostRequest;
import com.mediatek.magt.GameConfig;
import com.mediatek.magt.IMagtService;
import com.mediatek.magt.MAGTVersion;
import com.mediatek.magt.PerfReport;
import com.mediatek.magt.SystemIndex;
import com.mediatek.magt.SystemIndex64;
import com.mediatek.magt.SystemInit;
import com.mediatek.magt.ThreadLoad;

public final class MagtSystemService extends Binder implements IMagtService {
    public static final int LICENCE_REFUSED = -8;
    public static final MAGTVersion VERSION = new MAGTVersion(1, 0, 0);

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int getVersion(int clientVersion) {
        return VERSION.ToCode();
    }

    @Override
    public int init(int apiCode, int deviceId, int targetFps, SystemInit init) {
        return LICENCE_REFUSED;
    }

    @Override
    public int register(String packageName, String appSign, SystemInit init) {
        return LICENCE_REFUSED;
    }

    @Override
    public IBinder getBinder(int flag) {
        return null;
    }

    @Override
    public void release(int flags, int pid) {
    }

    @Override
    public int getOption(int key) {
        return LICENCE_REFUSED;
    }

    @Override
    public void setOption(int key, int value) {
    }

    @Override
    public void setProcessOption(int pid, int key, int value) {
    }

    @Override
    public void setTimerState(int state, int pid) {
    }

    @Override
    public int startService(int services) {
        return LICENCE_REFUSED;
    }

    @Override
    public int stopService(int services) {
        return LICENCE_REFUSED;
    }

    @Override
    public int sendConfigData(int key, String data) {
        return LICENCE_REFUSED;
    }

    @Override
    public int setTargetFps(int tid, int fps) {
        return LICENCE_REFUSED;
    }

    @Override
    public int registerCriticalThreads(ThreadLoad[] loads, int count) {
        return LICENCE_REFUSED;
    }

    @Override
    public int unregisterCriticalThreads(int count, int[] tids) {
        return LICENCE_REFUSED;
    }

    @Override
    public int initGameConfig(GameConfig[] configs, int count) {
        return LICENCE_REFUSED;
    }

    @Override
    public int updateGameConfig(GameConfig[] configs, int count) {
        return LICENCE_REFUSED;
    }

    @Override
    public int predictWorkload(int fps, int precTime, int cpuTime) {
        return LICENCE_REFUSED;
    }

    @Override
    public int queryBoostHint(int pid, int item, BoostRequest request) {
        return LICENCE_REFUSED;
    }

    @Override
    public int setBoostHint(int pid, int mode, int target, int level, int duration) {
        return LICENCE_REFUSED;
    }

    @Override
    public void syncRenderingFrameId(int pid, int renderTid, int frameId, int frameArg, long frameTime) {
    }

    @Override
    public void reportFrameData(int pid, int data0, int data1, int data2, int data3, long value) {
    }

    @Override
    public int querySystemIndex(int indexType, int requireInfo, SystemIndex result) {
        return LICENCE_REFUSED;
    }

    @Override
    public int querySystemIndices(int indexType, int requireInfo, SystemIndex[] result, int count) {
        return LICENCE_REFUSED;
    }

    @Override
    public int querySystemIndices64(int indexType, int requireInfo, SystemIndex64[] result, int count) {
        return LICENCE_REFUSED;
    }

    @Override
    public int getPerfReport(PerfReport report, SystemIndex load0, SystemIndex load1, SystemIndex load2,
            SystemIndex load3, SystemIndex load4) {
        return LICENCE_REFUSED;
    }
}
