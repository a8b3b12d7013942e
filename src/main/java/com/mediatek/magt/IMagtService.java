/*
 * Declares the binder calls a client makes on the magt service. They cover the version and init
 * handshake, options, starting and stopping services, registering threads, configs and fps,
 * workload and boost hints, frame reporting, and system index and performance queries. Every
 * method can throw RemoteException, as a binder call may fail across processes.
 */
package com.mediatek.magt;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of the system service "magt".
 */
public interface IMagtService extends IInterface, MAGTServiceConnection {
    int getVersion(int clientVersion) throws RemoteException;

    /**
     * InitState.saveInit keeps these apiCode, deviceId and targetFps values and the SystemInit, so
     * a restarted service can be given them again.
     */
    int init(int apiCode, int deviceId, int targetFps, SystemInit init) throws RemoteException;

    void release(int flags, int pid) throws RemoteException;

    int getOption(int key) throws RemoteException;

    void setOption(int key, int value) throws RemoteException;

    void setProcessOption(int pid, int key, int value) throws RemoteException;

    void setTimerState(int state, int pid) throws RemoteException;

    int startService(int services) throws RemoteException;

    int stopService(int services) throws RemoteException;

    int sendConfigData(int key, String data) throws RemoteException;

    int setTargetFps(int tid, int fps) throws RemoteException;

    /**
     * InitState.setThreadLoads copies the registered ThreadLoad records by value and keys them by
     * tid.
     */
    int registerCriticalThreads(ThreadLoad[] loads, int count) throws RemoteException;

    int unregisterCriticalThreads(int count, int[] tids) throws RemoteException;

    int initGameConfig(GameConfig[] configs, int count) throws RemoteException;

    int updateGameConfig(GameConfig[] configs, int count) throws RemoteException;

    int predictWorkload(int fps, int precTime, int cpuTime) throws RemoteException;

    int queryBoostHint(int pid, int item, BoostRequest request) throws RemoteException;

    int setBoostHint(int pid, int mode, int target, int level, int duration) throws RemoteException;

    void syncRenderingFrameId(int pid, int renderTid, int frameId, int frameArg, long frameTime) throws RemoteException;

    void reportFrameData(int pid, int data0, int data1, int data2, int data3, long value) throws RemoteException;

    int querySystemIndex(int indexType, int requireInfo, SystemIndex result) throws RemoteException;

    /**
     * The array form of querySystemIndex; querySystemIndices64 does the same with SystemIndex64
     * records.
     */
    int querySystemIndices(int indexType, int requireInfo, SystemIndex[] result, int count) throws RemoteException;

    int querySystemIndices64(int indexType, int requireInfo, SystemIndex64[] result, int count) throws RemoteException;

    int getPerfReport(PerfReport report, SystemIndex load0, SystemIndex load1, SystemIndex load2,
            SystemIndex load3, SystemIndex load4) throws RemoteException;
}
