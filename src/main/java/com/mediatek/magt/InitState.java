package com.mediatek.magt;

import java.util.HashMap;

/**
 * What the client set up on the service, kept so that a restarted service can be set up again
 * (see MAGTService.checkInitialization).
 */
final class InitState {
    boolean initialized;
    boolean disconnected;
    MAGTService owner;
    SystemInit initData;
    int apiCode;
    int deviceId;
    int targetFps;
    int runningServices;
    boolean gameConfigSet;
    GameConfig[] gameConfigs;
    int gameConfigCount;
    boolean threadsRegistered;
    ThreadLoad[] threadLoads;
    int threadLoadCount;
    /** The registered threads by tid. */
    final HashMap<Integer, ThreadLoad> threadMap = new HashMap<>();
    final HashMap<Integer, String> configData = new HashMap<>();

    /** Called after every init; the client counts as initialized once the service accepted it. */
    void saveInit(MAGTService owner, SystemInit init, int apiCode, int deviceId, int targetFps) {
        this.owner = owner;
        this.initData = init;
        this.apiCode = apiCode;
        this.deviceId = deviceId;
        this.targetFps = targetFps;
        // This is true only when owner is the current MAGTInitProvider.service. disconnected is
        // cleared only then, so an init from another service leaves a lost state set.
        initialized = MAGTInitProvider.service == owner;
        if (initialized) {
            disconnected = false;
        }
    }

    void setThreadLoads(ThreadLoad[] loads, int count) {
        // Each record is copied, so later changes to the caller's array do not change what is
        // kept. A tid seen before replaces its earlier record.
        for (int i = 0; i < count; i++) {
            ThreadLoad copy = new ThreadLoad();
            copy.tid = loads[i].tid;
            copy.tidGroup = loads[i].tidGroup;
            copy.priority = loads[i].priority;
            copy.preemptTime = loads[i].preemptTime;
            threadMap.put(copy.tid, copy);
        }
        threadsRegistered = true;
        // Counts distinct tids across all calls, e.g. tids 5 and 7, then 7 again, give 2.
        threadLoadCount = threadMap.size();
    }

    /** A failed call after init marks the service as lost, to be set up again. */
    void onServiceError() {
        // Before the first accepted init a failure is ignored, since there is nothing to set up
        // again.
        if (initialized) {
            disconnected = true;
        }
    }
}
