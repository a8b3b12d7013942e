/*
 * Client-side bridge between numeric call codes and a remote `IMagtService` binder.
 * `CallIntMethod` and `CallObjectMethod` check array lengths and unpack flat `int[]` payloads into
 * reusable `GameConfig`, `ThreadLoad` and `SystemIndex` buffers, then forward each call to the
 * remote service. Most remote calls go through the `service` field. Any `RemoteException` sets it
 * to null and calls `state.onServiceError`, so every later call returns -6 until a binder is
 * attached again. `InitState` keeps the init arguments, game configs, threads and running-service
 * bits, so `checkInitialization` can replay setup after the binder dies. The expected order is
 * connect, `initService`, start services or send configs and threads, query, then
 * `releaseService`.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;

import com.mediatek.magt.bridge.NamedSection;
import com.mediatek.magtext.IAppLicenseReader;
import com.mediatek.magtlicense.LicenseDigest;
import com.mediatek.magtlicense.MAGTAppLicense;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Timer;

/**
 * Implements the call-code interface used by callers and the binder death callback. Return codes
 * are shared across all methods: 0 for success, -2 for bad arguments or unknown codes, -4 when the
 * caller's capacity is below the result count, -6 when there is no service, and -8 for a license
 * digest mismatch.
 */
public final class MAGTService implements IMethodCall, IBinder.DeathRecipient {
    /**
     * Process-wide flags. `setDebugMode` derives `debugLog` from bit 0 and `debugTrace` from bit
     * 1. `debugVerbose` is only set by `initService`, from option 102. Most detailed logging needs
     * both `debugLog` and `debugVerbose`.
     */
    public static boolean debugLog;
    public static boolean debugTrace;
    public static boolean debugVerbose;
    /**
     * Connection used for calls. It is set to null after any remote failure, which makes each
     * method's null check return -6. `boundService` is the last proxy obtained from a binder, and
     * `setDebugMode` copies it back into `service`.
     */
    public IMagtService service;
    public IMagtService boundService;
    /**
     * Holds what `checkInitialization` needs to rebuild the session after the binder dies.
     * `releaseService` clears it.
     */
    public final InitState state = new InitState();
    public MAGTVersion version;
    /**
     * While running, this timer calls `judge` every 100 ms. Only one timer exists at a time:
     * `startService` and `setTimerEnabled` schedule a new one only when this field is null.
     */
    public Timer timer = null;
    public WorkloadAdviceHolder judge = null;
    /**
     * While `running` is true, index queries and perf reports are answered from this scheduler
     * instead of through a remote call.
     */
    public LoadScheduler loadScheduler = null;
    /**
     * Device id returned by the license reader during `initService`. `releaseService` sends it in
     * place of a zero flags value, then resets it to -1.
     */
    public int pendingTid = -1;
    public int debugMode = 0;
    /**
     * Last positive option-102 value seen after init. A later init that reads a non-positive value
     * uses it to know that debugging must be switched off again.
     */
    public int debugFlagCache = 0;
    /**
     * Value of option 1201, read after a successful init. When it is positive, `setOption` sends
     * options per process, with the pid, rather than globally.
     */
    public int advisedLoad = 0;

    /**
     * Reusable buffer of game config entries, starting with 30 entries. It is resized to the
     * caller's count before being filled. After a successful remote call, `initGameConfig` and
     * `updateGameConfig` store this holder's `items` array itself in `state`.
     */
    public final ArrayHolder gameConfigs = new ArrayHolder(
            30, GameConfig.class, GameConfig[].class);
    public final ArrayHolder threadLoads = new ArrayHolder(
            30, ThreadLoad.class, ThreadLoad[].class);
    /**
     * One cached `int[]` per thread count from 0 to 30. `unregisterCriticalThreads` reuses the
     * array whose length matches the count, which is why counts above 30 are rejected.
     */
    public final int[][] threadBuffers = new int[31][];
    /**
     * The id array passed on the last unregister call. It always points into `threadBuffers`.
     */
    public int[] lastThreadIds = null;
    /**
     * Scratch report filled by `getPerfReportWithBuffers` before being exported into the caller's
     * `int[]`.
     */
    public final PerfReport perfReport = new PerfReport();
    /**
     * Output buffer for `querySystemIndices`. It is resized to the caller's capacity on each
     * query, and results are copied out of it.
     */
    public final ArrayHolder systemIndexes = new ArrayHolder(
            100,
            SystemIndex.class,
            SystemIndex[].class);
    /**
     * Five index slots passed to `getPerfReport`. `initService` resizes this to 5, and
     * `getPerfReport` reads slots 0 to 4, so init must run first.
     */
    public final ArrayHolder perfIndexes = new ArrayHolder(
            100,
            SystemIndex.class,
            SystemIndex[].class);
    /**
     * 64-bit counterpart of `systemIndexes`, used by `querySystemIndices64`.
     */
    public final ArrayHolder systemIndexes64 = new ArrayHolder(
            100,
            SystemIndex64.class,
            SystemIndex64[].class);

    static {
        // Reading this static field makes the JVM initialize `MAGTInitProvider` whenever this
        // class is initialized. The local variable itself is never used.
        MAGTInitCache temp = MAGTInitProvider.initCache;
    }

    /**
     * Logs a call together with a method name from the current stack. It takes the frame at index
     * 4, or the last frame when the stack is shorter. For example, a 3-frame stack uses index 2,
     * and an empty or null stack logs "[No Method]".
     */
    public static void logCall(String id) {
        final StackTraceElement[] data = Thread.currentThread().getStackTrace();
        int idx = data != null && data.length > 0
                ? (4 < data.length ? 4 : data.length - 1)
                : -1;
        Log.d("MAGTServiceClient",
                "call function = "
                        + (idx == -1 ? "[No Method]": data[idx].getMethodName())
                        + ": " + id);
    }

    /**
     * Dispatches integer-only calls by code. Each case checks that `ints` and `longs` are long
     * enough, otherwise it returns -2. Unknown codes also return -2. Any exception thrown inside,
     * such as a null array or a null init cache, is caught, printed and turned into -2.
     */
    @Override
    public final int CallIntMethod(int code, int[] ints, long[] longs) {
        try {
            switch(code) {
                case 2:
                    return checkInitialization();
                case 9:
                    if (ints.length < 1) {
                        return -2;
                    }
                    return setDebugMode(ints[0]);
                case 10:
                    if (ints.length < 1) {
                        return -2;
                    }
                    return getServiceVersion(ints[0]);
                case 102:
                    if (ints.length < 1) {
                        return -2;
                    }
                    releaseService(ints[0]);
                    return 0;
                case 109:
                    if (ints.length < 1) {
                        return -2;
                    }
                    setTimerEnabled(ints[0]);
                    return 0;
                case 111:
                    if (ints.length < 3) {
                        return -2;
                    }
                    return predictWorkload(ints[0], ints[1], ints[2]);
                case 112:
                    if (ints.length < 1) {
                        return -2;
                    }
                    return startService(ints[0]);
                case 113:
                    if (ints.length < 1) {
                        return -2;
                    }
                    return stopService(ints[0]);
                case 114:
                    if (ints.length < 2 || longs.length < 1) {
                        return -2;
                    }
                    syncRenderingFrameId(ints[0], ints[1], longs[0]);
                    return 0;
                case 115:
                    if (ints.length < 2) {
                        return -2;
                    }
                    return setOption(ints[0], ints[1]);
                // Reads a service option directly, without a helper method. It returns -6 both
                // when no service is attached and when the remote call fails.
                case 116: {
                    if (ints.length < 1) {
                        return -2;
                    }
                    int key = ints[0];
                    int ret = -6;
                    if (service != null) {
                        if (debugLog) {
                            logCall(String.valueOf(key));
                        }
                        try {
                            ret = service.getOption(key);
                        } catch (RemoteException ex) {
                            service = null;
                            state.onServiceError();
                            ex.printStackTrace();
                        }
                    }
                    return ret;
                }
                case 117:
                    if (ints.length < 5) {
                        return -2;
                    }
                    return setBoostHint(ints[0], ints[1], ints[2], ints[3], ints[4]);
                case 120:
                    if (ints.length < 2) {
                        return -2;
                    }
                    return setTargetFps(ints[0], ints[1]);
                case 122: {
                    if (ints.length < 1 || longs.length < 1) {
                        return -2;
                    }
                    // the wait time goes back through longs[0]; only errors below -1 are returned
                    long time = getTimeToNextVSync2(ints[0]);
                    longs[0] = time;
                    // `getTimeToNextVSync2` returns -1 for "no wait available" and also on the
                    // retarget path. Those cases therefore map to 0 here, while -6 and -7 are
                    // passed through as the return value.
                    if (time < -1L) {
                        return (int) time;
                    }
                    return 0;
                }
                case 123: {
                    if (ints.length < 4 || longs.length < 1) {
                        return -2;
                    }
                    int first = ints[0];
                    int second = ints[1];
                    int third = ints[2];
                    int fourth = ints[3];
                    long value = longs[0];
                    if (service != null) {
                        if (debugLog) {
                            logCall(String.valueOf(first));
                        }
                        try {
                            // Sends the pid from the shared init cache, so this needs
                            // `initService` to have created the cache. If the cache is null, the
                            // resulting exception becomes -2 through the outer catch.
                            service.reportFrameData(MAGTInitProvider.initCache.pid, first, second, third, fourth, value);
                            return 0;
                        } catch (RemoteException ex) {
                            service = null;
                            state.onServiceError();
                            ex.printStackTrace();
                        }
                    }
                    return -6;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Reached for unknown codes and for any exception caught above.
        return -2;
    }

    /**
     * Dispatches calls that carry object arguments. Array payloads arrive either as typed objects
     * or as flat int or long arrays with a fixed stride. A wrong object type causes a
     * `ClassCastException`, which is caught and returned as -2.
     */
    @Override
    public final int CallObjectMethod(int code, int[] ints, Object[] objects) {
        try {
            switch(code) {
                // Hands over a binder supplied by the caller, instead of looking one up through
                // the service manager.
                case 1:
                    if (objects.length < 1) {
                        return -2;
                    }
                    attachBinder((IBinder) objects[0]);
                    return 0;
                // The flat layout is id/value pairs. For example, count 2 with {700, 60, 5, 1}
                // fills the entries (700, 60) and (5, 1). The array must hold at least 2 × count
                // ints.
                case 3: {
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    int[] configs = (int[]) objects[0];
                    int count = ints[0];
                    if (configs.length < count * 2) {
                        return -2;
                    }
                    gameConfigs.resize(count);
                    for (int i = 0, j = 0; i < count; i++, j += 2) {
                        GameConfig info = ((GameConfig[])gameConfigs.items)[i];
                        info.configId = configs[j];
                        info.value = configs[j + 1];
                    }
                    return initGameConfig(count);
                }
                // Same unpacking as case 3, but the entries are sent as an update rather than an
                // init.
                case 4: {
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    int[] configs = (int[]) objects[0];
                    int count = ints[0];
                    if (configs.length < count * 2) {
                        return -2;
                    }
                    gameConfigs.resize(count);
                    for (int i = 0, j = 0; i < count; i++, j += 2) {
                        GameConfig info = ((GameConfig[])gameConfigs.items)[i];
                        info.configId = configs[j];
                        info.value = configs[j + 1];
                    }
                    return updateGameConfig(count);
                }
                case 5:
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    return registerThreadLoads(ints[0], (int[]) objects[0]);
                // Results are written as triples (id, value0, value1). So `data` must hold 3 ints
                // for each returned entry. If it is too short, the out-of-bounds exception becomes
                // -2.
                case 6: {
                    if (ints.length < 3 || objects.length < 1) {
                        return -2;
                    }
                    int indexType = ints[0];
                    int requireInfo = ints[1];
                    int[] data = (int[]) objects[0];
                    int capacity = ints[2];
                    int ret = querySystemIndices(indexType, requireInfo, capacity);
                    if (ret > 0) {
                        // The service may report more entries than the caller said it can take. In
                        // that case nothing is copied and -4 is returned.
                        if (capacity < ret) {
                            return -4;
                        }
                        for (int i = 0, j = 0; i < ret; i++, j += 3) {
                            SystemIndex index = ((SystemIndex[]) systemIndexes.items)[i];
                            data[j] = index.indexId;
                            data[j + 1] = index.value0;
                            data[j + 2] = index.value1;
                        }
                    }
                    return ret;
                }
                // 64-bit version of case 6, with the same triple layout written into a `long[]`.
                case 7: {
                    if (ints.length < 3 || objects.length < 1) {
                        return -2;
                    }
                    int indexType = ints[0];
                    int requireInfo = ints[1];
                    long[] data = (long[]) objects[0];
                    int capacity = ints[2];
                    int ret = querySystemIndices64(indexType, requireInfo, capacity);
                    if (ret > 0) {
                        if (capacity < ret) {
                            return -4;
                        }
                        for (int i = 0, j = 0; i < ret; i++, j += 3) {
                            SystemIndex64 index = ((SystemIndex64[]) systemIndexes64.items)[i];
                            data[j] = index.indexId;
                            data[j + 1] = index.value0;
                            data[j + 2] = index.value1;
                        }
                    }
                    return ret;
                }
                // `objects[0]` receives the exported perf report, and `objects[1]` receives index
                // triples.
                case 8:
                    if (ints.length < 1 || objects.length < 2) {
                        return -2;
                    }
                    return getPerfReportWithBuffers(
                            (int[])objects[0], (int[]) objects[1], ints[0]);
                // The arguments are passed in this order: api code, device id, target fps, render
                // thread id, and license bytes in `objects[0]`.
                case 101:
                    if (ints.length < 4 || objects.length < 1) {
                        return -2;
                    }
                    return initService(ints[0], ints[1], ints[2], ints[3], (byte[])objects[0]);
                // Copies the caller's objects field by field into the internal buffer, so the
                // caller's array is never kept. The array must hold at least count entries.
                case 103: {
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    GameConfig[] configs = (GameConfig[]) objects[0];
                    int count = ints[0];
                    if (configs.length < count) {
                        return -2;
                    }
                    gameConfigs.resize(count);
                    for (int i = 0; i < count; i++) {
                        GameConfig src = configs[i];
                        GameConfig dest = ((GameConfig[]) gameConfigs.items)[i];
                        dest.configId = src.configId;
                        dest.value = src.value;
                    }
                    return initGameConfig(count);
                }
                case 104: {
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    GameConfig[] configs = (GameConfig[]) objects[0];
                    int count = ints[0];
                    if (configs.length < count) {
                        return -2;
                    }
                    gameConfigs.resize(count);
                    for (int i = 0; i < count; i++) {
                        GameConfig src = configs[i];
                        GameConfig dest = ((GameConfig[]) gameConfigs.items)[i];
                        dest.configId = src.configId;
                        dest.value = src.value;
                    }
                    return updateGameConfig(count);
                }
                // The caller's entries are copied into the `threadLoads` buffer before
                // registration.
                case 105:
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    return registerThreadLoadArray((ThreadLoad[]) objects[0], ints[0]);

                // `ints[0]` is the number of leading ids in the array to unregister.
                case 106:
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    return unregisterCriticalThreads((int[])objects[0], ints[0]);

                case 107:
                    if (ints.length < 2 || objects.length < 1) {
                        return -2;
                    }
                    return querySystemIndex(ints[0], ints[1], (SystemIndex)objects[0]);

                case 108:
                    if (ints.length < 3 || objects.length < 1) {
                        return -2;
                    }
                    return querySystemIndexes(ints[0], ints[1], (SystemIndex[])objects[0], ints[2]);

                // Fills a caller-owned `PerfReport` and copies up to `ints[0]` perf index entries
                // into the supplied array.
                case 110:
                    if (ints.length < 1 || objects.length < 2) {
                        return -2;
                    }
                    return getPerfReportWithIndexes(
                            (PerfReport)objects[0],(SystemIndex[])objects[1], ints[0]);

                case 118:
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    return queryBoostHint(ints[0], (BoostRequest)objects[0]);

                case 119:
                    if (ints.length < 3 || objects.length < 1) {
                        return -2;
                    }
                    return querySystemIndexes64(ints[0], ints[1], (SystemIndex64[])objects[0], ints[2]);

                case 121:
                    if (ints.length < 1 || objects.length < 1) {
                        return -2;
                    }
                    return sendConfigData(ints[0], (String) objects[0]);

                // The advice is only available after `startService` or `setTimerEnabled` has
                // created the holder. Otherwise -6 is returned.
                case 124:
                    if (objects.length < 1) {
                        return -2;
                    }
                    return getWorkloadAdvice((int[])objects[0]);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return -2;
    }

    /**
     * No code is handled here, so every call is ignored.
     */
    @Override
    public final void CallVoidMethod(int code, int[] ints) {
        // no void calls are handled
    }

    /**
     * Looks up the "magt" binder through the hidden `ServiceManager.getService` using reflection.
     * It returns the resulting service, which may be null. Any failure, including a missing class
     * or a denied lookup, is printed and leaves the fields unchanged.
     */
    public final IMagtService connectService() {
        try {
            Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
            IBinder binder = (IBinder) method.invoke(null, "magt");
            if (binder != null) {
                int token = MagtServiceStub.token;
                // If the binder lives in this process, `queryLocalInterface` returns the local
                // object and calls skip the proxy. Otherwise a proxy wraps the remote binder.
                IInterface local = binder.queryLocalInterface("com.mediatek.magt.IMagtService");
                IMagtService proxy;
                if (local != null && local instanceof IMagtService) {
                    proxy = (IMagtService) local;
                } else {
                    proxy = new MagtServiceProxy(binder);
                }
                boundService = proxy;
                // Death registration happens only when the proxy changes. Repeated connects with
                // the same object therefore do not add more death links.
                if (service != proxy) {
                    service = proxy;
                    binder.linkToDeath(this, 0);
                    if (debugLog) {
                        Log.d("MAGTServiceClient",
                                "binder initialized (getService) = "
                                        + service.toString());
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return service;
    }

    /**
     * Attaches a binder passed in by the caller. A null binder clears `boundService` but leaves
     * `service` as it was. A non-null binder that yields a new proxy replaces `service` and links
     * for death notification. A failed link is only printed.
     */
    public final void attachBinder(IBinder binder) {
        int token = MagtServiceStub.token;
        IMagtService proxy;
        if (binder == null) {
            proxy = null;
        } else {
            IInterface local = binder.queryLocalInterface("com.mediatek.magt.IMagtService");
            if (local != null && local instanceof IMagtService) {
                proxy = (IMagtService) local;
            } else {
                proxy = new MagtServiceProxy(binder);
            }
        }
        boundService = proxy;
        if (service != proxy && binder != null) {
            service = proxy;
            try {
                binder.linkToDeath(this, 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (debugLog) {
            Log.d("MAGTServiceClient",
                    "binder initialized (connect) = "
                    + (service == null ? "null" : service.toString()));
        }
    }

    /**
     * Called on a binder thread when the remote process dies. It drops both references.
     * `disconnected` is set only for an initialized session, which is what makes
     * `checkInitialization` replay setup.
     */
    @Override
    public final void binderDied() {
        if (debugLog) {
            Log.d("MAGTServiceClient",
                    "binder unlinked = null");
        }
        service = null;
        boundService = null;
        if (state.initialized) {
            state.disconnected = true;
        }
    }

    /* Service Management Calls */

    public final int setDebugMode(int mode) {
        // With no service connected, the mode is not stored and the flags stay as they are. For
        // example, mode 3 sets both `debugLog` and `debugTrace`. Mode -1 has every bit set, so it
        // also enables both.
        if(service == null) {
            return -6;
        }
        debugMode = mode;
        debugLog = ((debugMode & 1) == 1);
        debugTrace = ((debugMode & 2) == 2);
        if (debugLog) {
            Log.d("MAGTServiceClient", "debug mode = " + debugMode);
        }
        // Restores `service` from the last bound proxy, since a remote failure may have set
        // `service` to null while `boundService` remained.
        if(service != boundService) {
            service = boundService;
        }
        return debugMode;
    }

    /**
     * Connects lazily if needed. It returns 0 when no service is reachable or the call fails. A
     * positive code is also decoded into `version` for logging.
     */
    public final int getServiceVersion(int version) {
        if (debugLog) {
            logCall(String.valueOf(version));
        }
        if (service == null) {
            connectService(); // Initialize connection
        }
        if (service == null) {
            return 0;
        }
        try {
            int ret = service.getVersion(version);
            if (ret > 0) {
                this.version = MAGTVersion.FromCode(ret);
                if (debugLog && debugVerbose) {
                    Log.d("MAGTServiceClient",
                            String.format("service Version (%d, %d, %d)",
                                    this.version.major, this.version.minor, this.version.patch));
                }
            }
            return ret;
        } catch (RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
        }
        return 0;
    }

    public final int initService(int apiCode, int deviceId, int targetFPS, int renderTid, byte[] license) {
        // This runs before the connection attempt below. On the first init it therefore returns -6
        // and leaves the flags unchanged. It only takes effect on a re-init with a live service.
        setDebugMode(NativeHolder.library == null
                ? -1 : NativeHolder.library.nativeGetDebugMode());
        if (debugLog) {
            logCall(String.valueOf(deviceId));
        }
        if (service == null) {
            connectService(); // Initialize connection
        }

        if(service != null) {
            try {
                // The cache is created on first use and kept in a static field, so it persists
                // across repeated inits and is shared with other callers that read
                // `MAGTInitProvider.initCache`.
                if (MAGTInitProvider.initCache == null) {
                    MAGTInitProvider.initCache = new MAGTInitCache();
                }
                MAGTInitCache initCache = MAGTInitProvider.initCache;
                initCache.clientVersion = MAGTVersion.SDKVersion.ToString();
                initCache.systemVersion = "";
                initCache.tid = NativeHolder.library == null ? -1 : NativeHolder.library.getThreadId();
                initCache.pid = NativeHolder.library == null ? -1 : NativeHolder.library.getProcessId();
                initCache.render_tid = renderTid;
                if (initCache.packageName == null) {
                    initCache.packageName = "";
                }
                // Starts from the caller's arguments. These may be replaced below by values from
                // the license reader.
                int deviceIds = deviceId;
                byte[] licenseData = license;
                boolean isDeveloperLicense;
                // The registered reader is consulted only when the caller passes device id 0. Its
                // device id replaces the caller's id and is also saved in `pendingTid` for
                // `releaseService`.
                IAppLicenseReader reader = deviceId == 0 ? MAGTAppLicense.instance.reader : null;
                if(reader == null) {
                    isDeveloperLicense = false;
                } else {
                    isDeveloperLicense = true;
                    try {
                        deviceIds = pendingTid = reader.requestDeviceId(); //save deviceId here
                        licenseData = reader.requestAppLicense(deviceIds, initCache.packageName);
                        // If the reader returns no license, the caller's bytes are used instead.
                        // `isDeveloperLicense` stays true, so those bytes must still pass the
                        // developer-type check below.
                        if (licenseData == null || licenseData.length <= 0) {
                            licenseData = license; // use default license if no license returned
                        } else if (debugLog) {
                            Log.d("MAGTServiceClient",
                                    String.format("[DEV] App License: %d bytes", licenseData.length));
                        }
                    } catch (Exception ex) {
                        // When the reader throws, the pack is treated as a release pack. However,
                        // a device id obtained before the failure is still kept in `deviceIds` and
                        // `pendingTid`.
                        isDeveloperLicense = false;
                        ex.printStackTrace();
                    }
                }
                // Stays -1 when no license is given or the flag word cannot be read. A pack whose
                // type stays -1 fails the type check below with -2.
                int licenseType = -1;
                // An absent or empty license skips validation completely and sends 20 zero bytes.
                if (licenseData == null || licenseData.length == 0) {
                    initCache.appLicense = new byte[20];
                } else {
                    // Only a recognized pack with a bad digest stops init here. Packs that
                    // `checkLicense` reports as -1 continue on.
                    if(checkLicense(licenseData) == 1) {
                        return -8;
                    }
                    initCache.appLicense = licenseData.clone();
                    // MD5 over the encoded device id followed by the package name bytes. If the
                    // native library is loaded, it turns this digest into the license data.
                    // Otherwise the 16-byte digest itself becomes `appLicense`.
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    if (md5 != null) {
                        md5.update(LicenseDigest.encodeDeviceId(deviceIds));
                        md5.update(initCache.packageName.getBytes());
                        byte digest[] = md5.digest();
                        initCache.appLicense = NativeHolder.library == null
                                ? digest
                                : NativeHolder.library.loadMAGTNativeLicData(initCache, digest);
                    }
                    try {
                        // Reads bytes 8 to 11 as a big-endian int, which is the `ByteBuffer`
                        // default. A buffer shorter than 12 bytes throws, leaving `licenseType` at
                        // -1.
                        int licenseFlag = ByteBuffer.wrap(initCache.appLicense).getInt(8);
                        // Bit 0x8000 set gives type 1, logged as "Release". Otherwise the type is
                        // 0, logged as "Developer". For example, a flag word of 0x00018000 gives
                        // 1, and 0x00010000 gives 0.
                        licenseType = (licenseFlag & 0x8000) > 0 ? 1 : 0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (debugLog) {
                        Log.d("MAGTServiceClient",
                                String.format("App License Type: %s (%d)",
                                        licenseType == 0 ? "Developer" :
                                                licenseType == 1 ? "Release" : "Unknown", licenseType));
                    }
                    // a reader-supplied pack must be a developer license, any other a release license
                    if ((!isDeveloperLicense || licenseType != 0)
                            && (isDeveloperLicense || licenseType != 1)) {
                        return -2;
                    }
                }
                // Null arrays and the death-listener binder are filled in so the cache can be sent
                // to `service.init` complete.
                if (initCache.signature == null) {
                    initCache.signature = new byte[20];
                }
                if (initCache.clientDeathListener == null) {
                    initCache.clientDeathListener = new Binder();
                }

                // A zero result means the session is active. Only then are options read back to
                // sync debug mode, the per-process option mode and the display's maximum fps.
                int ret = service.init(apiCode, deviceIds, targetFPS, initCache);
                if(ret == 0) {
                    // A positive option 102 turns on verbose logging and becomes the new debug
                    // mode, and the native side is updated too. If option 102 is zero and
                    // debugging was turned on by an earlier init, it is switched off.
                    int debugOption = service.getOption(102);
                    if (debugOption > 0) {
                        debugVerbose = true;
                        Log.d("MAGTServiceClient", "Enable Debugging mode synced from service.");
                        setDebugMode(debugOption);
                        MAGTServiceAPI.setDebugMode(debugMode);
                        debugFlagCache = debugOption;
                    } else if (debugFlagCache > 0) {
                        debugVerbose = false;
                        setDebugMode(0);
                        MAGTServiceAPI.setDebugMode(debugMode);
                        debugFlagCache = 0;
                    }
                    // When this is positive, later `setOption` calls switch to `setProcessOption`.
                    advisedLoad = service.getOption(1201);

                    int maxSupportFps = service.getOption(1006);
                    if (maxSupportFps > 0) {
                        Log.d("MAGTServiceClient",
                                String.format("Setup Max Support FPS %d for Vsync Service", maxSupportFps));
                        if (DisplayProvider.isReady()) {
                            DisplayProvider provider = DisplayProvider.instance;
                            // The vsync frame state is marked dirty and the provider is updated
                            // only when the maximum fps actually changes. The custom state is used
                            // if set, otherwise the default state.
                            if (provider.maxFps != maxSupportFps) {
                                provider.maxFps = maxSupportFps;
                                VsyncFrameState frameState = provider.customState;
                                if (frameState == null) {
                                    frameState = provider.defaultState;
                                }
                                frameState.dirty = true;
                                provider.update();
                            }
                        }
                    }
                }
                if (debugVerbose) {
                    Log.d("MAGTServiceClient",
                            String.format("init: ver=%s, code=%d, t_fps=%d, pid=%d, tid:%d, r_tid=%d, package=%s, serv:%s, license=%s",
                                    initCache.clientVersion,
                                    deviceIds,
                                    targetFPS,
                                    initCache.pid,
                                    initCache.tid,
                                    initCache.render_tid,
                                    initCache.packageName,
                                    initCache.systemVersion,
                                    initCache.appLicense.length == 0
                                            ? "{0}"
                                            : String.format("%d bytes, hash = %d",
                                            initCache.appLicense.length,
                                            Arrays.hashCode(initCache.appLicense))
                            ));
                    Log.d("MAGTServiceClient",
                            String.format("init: ret = %d, debug mode = %d",
                                    ret,
                                    debugMode));
                    MAGTInitCache current = MAGTInitProvider.initCache;
                }
                // After a successful init, this instance becomes the one published through
                // `MAGTInitProvider`, and the native side receives the feature instance from the
                // cache.
                if(ret == 0) {
                    MAGTInitProvider.service = this;
                    MAGTInitProvider.serviceId = deviceIds;
                    int inst = initCache.featureInst;
                    if(NativeHolder.library != null) {
                        NativeHolder.library.updateFeatureCode(apiCode, inst);
                    }
                }
                // These two steps run even when `ret` is nonzero, so the perf slots exist and the
                // arguments are cached for replay. The earlier -8 and -2 returns skip both steps.
                perfIndexes.resize(5);
                state.saveInit(this, initCache, apiCode, deviceIds, targetFPS);
                return ret;
            } catch (Exception ex) {
                // Unlike the other remote failures, this path does not call
                // `state.onServiceError`. It only drops the service and returns -6.
                service = null;
                ex.printStackTrace();
            }
        }
        return -6;
    }

    // release the service
    public final void releaseService(int flags) {
        // Without a service, the local state is not reset, since the method returns immediately.
        if (service == null) {
            return;
        }
        if (debugLog) {
            logCall(String.valueOf(flags));
        }
        try {
            // Flags 0 is replaced by the device id saved from the license reader, if there is one.
            if (flags == 0 && pendingTid != -1) {
                flags = pendingTid;
            }
            service.release(flags, MAGTInitProvider.initCache.pid);
            // Unlinking first means `binderDied` will not fire for this deliberate shutdown and
            // will not mark the state as disconnected.
            service.asBinder().unlinkToDeath(this, 0);
            // The workload timer and the vsync provider are stopped along with the service, so no
            // background task keeps calling into a released connection.
            if(timer != null) {
                Log.d("MAGTServiceClient", "cancel timertask");
                if(timer != null) {
                    timer.cancel();
                }
                timer = null;
            }
            if(DisplayProvider.isReady()) {
                DisplayProvider.instance.stop();
            }
        } catch (RemoteException ex) {
            service = null;
            ex.printStackTrace();
        }
        // The state is reset even when the remote release failed. After this,
        // `checkInitialization` returns -6 until `initService` succeeds again.
        service = null;
        state.initialized = false;
        state.runningServices = 0;
        state.disconnected = false;
        state.gameConfigSet = false;
        state.threadsRegistered = false;
        state.threadLoads = null;
        state.threadLoadCount = 0;
        state.gameConfigs = null;
        state.gameConfigCount = 0;
        state.threadMap.clear();
        state.configData.clear();
        pendingTid = -1;
    }

    /**
     * Forwards the timer state to the service. The local timer is switched only when bit 0x40 is
     * recorded in `runningServices`: 0 cancels it and 1 creates it. Any other value is only
     * forwarded.
     */
    public final void setTimerEnabled(int wait) {
        if(service == null) {
            return;
        }
        if (debugLog) {
            logCall(String.valueOf(wait));
        }
        try {
            // prevent timer being enabled when judgement is not enabled
            if((state.runningServices & 0x40) == 64) {
                if(wait == 0 && timer != null) {
                    Log.d("MAGTServiceClient", "cancel timertask");
                    timer.cancel();
                    timer = null;
                } else if(wait == 1 && timer == null){
                    Log.d("MAGTServiceClient", "schedule timertask");
                    timer = new Timer();
                    judge = null;
                    judge = new WorkloadAdviceHolder(this);
                    // Runs the advice task immediately and then every 100 ms, on the timer's own
                    // thread.
                    timer.schedule(judge, 0L, 100L);
                }
            }
            // Sent on every call, whether or not the local timer changed.
            service.setTimerState(wait, MAGTInitProvider.initCache.pid);
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
        }
    }

    /**
     * Starts services given as a bitmask. 0 is recorded as the low four bits, 0xf. The running
     * bits are recorded even when the service returns an error. Local helpers start only when the
     * remote call returns 0.
     */
    public final int startService(int serviceToStart) {
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(String.valueOf(serviceToStart));
        }
        int ret = 0;
        try {
            boolean bypass = serviceToStart > 0 && serviceToStart == 0;
            if(!bypass) {
                ret = service.startService(serviceToStart);
                // For example, running 0x02 with `serviceToStart` 0x60 records 0x62. A zero
                // request on 0x02 records 0x0f.
                state.runningServices = serviceToStart == 0
                        ? (state.runningServices | 0xf)
                        : (state.runningServices | serviceToStart);
            } else if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("startService (%d) [LOCAL ONLY]",
                                serviceToStart));
            }
            if (ret == 0) {
                // Bit 0x20 starts the vsync provider and bit 0x40 starts the workload timer. A
                // zero request has neither bit set, so it starts neither of them.
                if((serviceToStart & 0x20) > 0 && DisplayProvider.isReady()) {
                    DisplayProvider provider = DisplayProvider.instance;
                    if (provider != null) {
                        provider.start();
                    }
                }
                if((serviceToStart & 0x40) > 0 && timer == null) {
                    Log.d("MAGTServiceClient", "schedule timertask");
                    timer = new Timer();
                    judge = null;
                    judge = new WorkloadAdviceHolder(this);
                    timer.schedule(judge, 0L, 100L);
                }
                // The local scheduler is created only when option 102 is positive and no scheduler
                // is already running. It polls every 100 ms after a 100 ms delay.
                if ((serviceToStart & 2) > 0
                        || serviceToStart == 0) {
                    if (MAGTServiceAPI.getOption(102) > 0
                            && (loadScheduler == null || !loadScheduler.running)) {
                        loadScheduler = new LoadScheduler(service);
                        try {
                            loadScheduler.timer.schedule(
                                    loadScheduler.task,
                                    100L,
                                    100L);
                            loadScheduler.running = true;
                        } catch (Exception ex) {
                            // If scheduling fails, the scheduler is marked as not running, so
                            // queries fall back to the remote service.
                            loadScheduler.running = false;
                            ex.printStackTrace();
                        }
                    }
                }
            }
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("startService (%d): ret = %d, featureInst = %d",
                                serviceToStart,
                                ret,
                                MAGTInitProvider.initCache.featureInst));
            }
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Local helpers are stopped before the remote call, so they stay stopped even when the call
     * fails. 0 stops the vsync provider, the timer and the scheduler, but clears only bits 0xf
     * from `runningServices`.
     */
    public final int stopService(int serviceToStop) {
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(String.valueOf(serviceToStop));
        }
        int ret = 0;
        try {
            boolean bypass = serviceToStop > 0 && serviceToStop == 0;

            if (serviceToStop == 0
                    || (serviceToStop & 0x20) > 0) {
                if(DisplayProvider.isReady()) {
                    DisplayProvider.instance.stop();
                }
            }
            if (serviceToStop == 0
                    || (serviceToStop & 0x40) > 0) {
                if(timer != null) {
                    Log.d("MAGTServiceClient", "cancel timertask");
                    timer.cancel();
                    timer = null;
                }
            }
            // The scheduler is cancelled only while option 102 is positive. This mirrors the
            // condition under which `startService` created it.
            if (((serviceToStop & 2) > 0 || serviceToStop == 0)
                    && MAGTServiceAPI.getOption(102) > 0) {
                if(loadScheduler != null && loadScheduler.running) {
                    try {
                        loadScheduler.timer.cancel();
                        loadScheduler.running = false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (bypass) {
                if(debugLog && debugVerbose) {
                    Log.d("MAGTServiceClient",
                            String.format("stopService (%d) [LOCAL ONLY]",
                                    serviceToStop)
                    );
                }
            } else {
                ret = service.stopService(serviceToStop);
                // For example, with 0x62 recorded, stopping 0x40 leaves 0x22, and stopping 0
                // leaves 0x60.
                state.runningServices = serviceToStop == 0
                        ? (state.runningServices & ~0xf)
                        : (state.runningServices & ~serviceToStop);
            }
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("stopService (%d): ret = %d",
                                serviceToStop,
                                ret));
            }
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /* Configuration Calls */

    public final int sendConfigData(int key, String string) {
        // The key and string are recorded in `state.configData` after the remote call, whatever
        // the returned code. A remote failure records nothing.
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(string);
        }
        int ret = 0;
        try {
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("sendConfigData: [%d] = %s",
                                key,
                                string));
            }
            ret = service.sendConfigData(key, string);
            state.configData.put(key, string);
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("sendConfigData: ret = %d",
                                ret));
            }
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Applies some options locally first, then forwards the option to the service. It returns 0
     * whenever the remote call does not throw, whatever the service did with the option. Local
     * effects remain in place if the call fails.
     */
    public final int setOption(int key, int option) {
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(String.valueOf(key));
        }
        try {
            // Option 10 toggles `NamedSection.enabled`, with any positive value meaning on.
            if(key == 10) {
                NamedSection.enabled = option > 0;
            }
            // Option 1003 sets the target fps on the active vsync frame state, using the custom
            // state if set, otherwise the default. The provider is updated only when the value
            // changes. The display refresh rate is re-read at the same time.
            if(key == 1003 && DisplayProvider.isReady()) {
                DisplayProvider provider = DisplayProvider.instance;
                if (provider != null) {
                    VsyncFrameState frameState = provider.customState;
                    if(frameState == null) {
                        frameState = provider.defaultState;
                    }
                    if(frameState.targetFps != option) {
                        frameState.targetFps = option;
                        frameState.dirty = true;
                        Display display = provider.display;
                        if(display != null) {
                            float refreshRate = display.getRefreshRate();
                            if(provider.refreshRate != refreshRate) {
                                provider.refreshRate = refreshRate;
                                frameState.dirty = true;
                            }
                        }
                        provider.update();
                    }
                }
            }
            // `advisedLoad` comes from option 1201 at init and selects per-process or global
            // delivery.
            if (advisedLoad > 0) {
                service.setProcessOption(MAGTInitProvider.initCache.pid, key, option);
            } else {
                service.setOption(key, option);
            }
            return 0;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    public final int setTargetFps(int tid, int targetFps) {
        // Logged whether or not debug logging is on.
        Log.d("MAGTServiceClient", "setTargetFPS tid = " + tid + " targetPFS = " + targetFps);
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(String.valueOf(tid));
            logCall(String.valueOf(targetFps));
        }
        try {
            int ret = service.setTargetFps(tid, targetFps);
            if (debugLog) {
                Log.d("MAGTServiceClient", "SetTargetFPS return value = " + ret);
            }
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Returns the advice stored by the timer task and copies its report into `data`. The advice is
     * reset to -1 under the holder's lock, so each value is handed out once. A second call before
     * the task stores a new one returns -1.
     */
    public final int getWorkloadAdvice(int[] data) {
        if(service == null) {
            return -6;
        }
        // A local copy guards against `judge` being replaced by a new timer during the call.
        WorkloadAdviceHolder judge = this.judge;
        if (judge == null) {
            return -6;
        }
        int ret;
        synchronized(judge.lock) {
            MAGTDataExchange.Instance.ExportData(judge.report, 4, data, 0, 1);
            ret = judge.advice;
            if (debugLog) {
                Log.d("MAGTLoadingJudgement", String.format(
                        "Call getWorkloadAdvice function: return %d",
                        ret
                ));
            }
            judge.advice = -1;
        }
        if (debugLog) {
            logCall(Arrays.toString(data));
        }
        return ret;
    }

    /* Performance Tune Calls */

    public final int registerCriticalThreads(int length) {
        // Registers the first `length` entries already placed in `threadLoads` by the calling
        // method. The length cannot exceed the buffer's current size.
        if(service == null) {
            return -6;
        }
        if(length > threadLoads.items.length) {
            return -2;
        }
        if (debugLog) {
            logCall("len = " + length);
        }
        try {
            int ret = 0;
            if(debugLog && debugVerbose) {
                ThreadLoad[] dbgLoads = (ThreadLoad[]) threadLoads.items;
                for (int i = 0; i < length && i < dbgLoads.length; i++) {
                    ThreadLoad load = dbgLoads[i];
                    Log.d("MAGTServiceClient",
                            String.format("registerCriticalThreads: [%d]: {#:%d, g:%d, p:%d, t:%d}",
                                    i,
                                    load.tid,
                                    load.tidGroup,
                                    load.priority,
                                    load.preemptTime));
                }
            }
            ret = service.registerCriticalThreads((ThreadLoad[]) threadLoads.items, length);
            // Records the registered threads in `state`, so they can be registered again after the
            // binder dies.
            state.setThreadLoads((ThreadLoad[]) threadLoads.items, length);
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("registerCriticalThreads: ret = %d",
                                ret));
            }
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * The flat layout is quadruples of tid, group, priority and preempt time. For example, {1234,
     * 0, 2, 5} registers tid 1234 in group 0 with priority 2 and preempt time 5. The array must
     * hold 4 × length ints.
     */
    public final int registerThreadLoads(int length, int []data) {
        if (data.length < length * 4) {
            return -2;
        }
        threadLoads.resize(length);
        for (int i = 0, j = 0; i < length; i++, j += 4) {
            ThreadLoad load = ((ThreadLoad[])threadLoads.items)[i];
            load.tid = data[j];
            load.tidGroup = data[j + 1];
            load.priority = data[j + 2];
            load.preemptTime = data[j + 3];
        }
        return registerCriticalThreads(length);
    }

    /**
     * Copies the caller's objects into the internal buffer before registering, so the caller's
     * array is never handed to the service.
     */
    public final int registerThreadLoadArray(ThreadLoad[] list, int length) {
        if(list.length < length) {
            return -2;
        }
        threadLoads.resize(length);
        for (int i = 0; i < length; i++) {
            ThreadLoad srcInfo = list[i];
            ThreadLoad info = ((ThreadLoad[])threadLoads.items)[i];
            info.tid = srcInfo.tid;
            info.tidGroup = srcInfo.tidGroup;
            info.priority = srcInfo.priority;
            info.preemptTime = srcInfo.preemptTime;
        }
        return registerCriticalThreads(length);
    }

    /**
     * Sends the first `support` ids from `threads`. At most 30 ids are allowed, matching the size
     * of `threadBuffers`. It does not change the threads recorded in `state` for replay.
     */
    public final int unregisterCriticalThreads(int[] threads, int support) {
        if(service == null) {
            return -6;
        }
        if(support > 30) {
            return -2;
        }
        if(support > threads.length) {
            return -2;
        }
        // Reuses the cached array for this exact count. For example, two calls with 3 ids share
        // one `int[3]`, and a following call with 2 ids switches to `threadBuffers[2]`.
        if(lastThreadIds == null || lastThreadIds.length != support) {
            int[] thread = threadBuffers[support];
            if(thread == null) {
                thread = new int[support];
                threadBuffers[support] = thread;
            }
            lastThreadIds = thread;
        }
        System.arraycopy(threads, 0, lastThreadIds, 0, support);
        // Same frame lookup as `logCall`, but without an argument string.
        if (debugLog) {
            final StackTraceElement[] data = Thread.currentThread().getStackTrace();
            int idx = data != null && data.length > 0
                    ? (4 < data.length ? 4 : data.length - 1)
                    : -1;
            Log.d("MAGTServiceClient",
                    "call function = "
                            + (idx == -1 ? "[No Method]": data[idx].getMethodName()));
        }
        try {
            int ret = 0;
            if(debugLog && debugVerbose) {
                for (int i = 0; i < support && i < lastThreadIds.length; i++) {
                    int t = lastThreadIds[i];
                    Log.d("MAGTServiceClient",
                            String.format("unregisterCriticalThreads: [%d]: #:%d",
                                    i,
                                    t));
                }
            }
            ret = service.unregisterCriticalThreads(support, lastThreadIds);
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("unregisterCriticalThreads: ret = %d",
                                ret));
            }
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Sends the first `count` entries of the buffer as the initial config and records them for
     * replay. Afterwards, any entry with id 700 also updates the target fps option.
     */
    public final int initGameConfig(int count) {
        if(service == null) {
            return -6;
        }
        if(count > gameConfigs.items.length) {
            return -2;
        }
        if (debugLog) {
            logCall(String.valueOf(count));
        }
        try {
            if(debugLog && debugVerbose) {
                GameConfig[] dbgConfigs = (GameConfig[]) gameConfigs.items;
                for (int i = 0; i < count && i < dbgConfigs.length; i++) {
                    GameConfig con = dbgConfigs[i];
                    Log.d("MAGTServiceClient",
                            String.format("initGameConfig: [%d]: %d = %d",
                                    i,
                                    con.configId,
                                    con.value));
                }
            }
            int ret = service.initGameConfig((GameConfig[]) gameConfigs.items, count);
            // Recorded only after the remote call returns, whatever code it returned. If the call
            // throws, the recorded configs stay as they were.
            state.gameConfigs = (GameConfig[]) gameConfigs.items;
            state.gameConfigCount = count;
            state.gameConfigSet = true;
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("initGameConfig: ret = %d",
                                ret));
            }

            checkGameConfigs((GameConfig[]) gameConfigs.items, count);
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Same as `initGameConfig`, but uses the service's update call. Replay in
     * `checkInitialization` still sends the recorded entries through `initGameConfig`.
     */
    public final int updateGameConfig(int count) {
        if(service == null) {
            return -6;
        }
        if(count > gameConfigs.items.length) {
            return -2;
        }
        if (debugLog) {
            logCall(String.valueOf(count));
        }
        try {
            if(debugLog && debugVerbose) {
                GameConfig[] dbgConfigs = (GameConfig[]) gameConfigs.items;
                for (int i = 0; i < count && i < dbgConfigs.length; i++) {
                    GameConfig con = dbgConfigs[i];
                    Log.d("MAGTServiceClient",
                            String.format("updateGameConfig: [%d]: %d = %d",
                                    i,
                                    con.configId,
                                    con.value));
                }
            }
            int ret = service.updateGameConfig((GameConfig[]) gameConfigs.items, count);
            state.gameConfigs = (GameConfig[]) gameConfigs.items;
            state.gameConfigCount = count;
            state.gameConfigSet = true;
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("updateGameConfig: ret = %d",
                                ret));
            }
            checkGameConfigs((GameConfig[]) gameConfigs.items, count);
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Scans the first `count` entries, stopping early at the array end. Each id-700 entry is
     * forwarded through `setOption(1003, value)`, so a later 700 entry overrides an earlier one.
     */
    public final void checkGameConfigs(GameConfig[] configs, int count) {
        for (int i = 0; i < count && i < configs.length; i++) {
            GameConfig con = configs[i];
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("checking config: id = %d, value = %d",
                                con.configId,
                                con.value));
            }
            // config 700 carries the target fps, forwarded as option 1003
            if(con.configId == 700) {
                setOption(1003, con.value);
            }
        }
    }

    /* Loading Calls */

    public final int predictWorkload(int cpu, int s_cpu, int p_cpu) {
        // Forwards the three load values unchanged and returns the service's result.
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(String.valueOf(cpu));
        }
        try {
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("predictWorkload: cp:%d gp:%d, gc:%d",
                                cpu,
                                s_cpu,
                                p_cpu));
            }
            int ret = service.predictWorkload(cpu, s_cpu, p_cpu);
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("predictWorkload: ret = %d",
                                ret));
            }
            return ret;
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    public final int queryBoostHint(int item, BoostRequest data) {
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(String.valueOf(item));
        }
        try {
            // The pid comes from the shared init cache. `data` is passed through to the service
            // call.
            int ret = service.queryBoostHint(MAGTInitProvider.initCache.pid, item, data);
            if(debugLog && debugVerbose) {
                int dataLevel = data != null ? data.level : -1;
                int dataDuration = data != null ? data.duration : -1;
                Log.d("MAGTServiceClient", String.format(
                        "QueryBoostHint (t:%d, lv:%d, dur:%d)",
                        item,
                        dataLevel,
                        dataDuration
                ));
            }
            return ret;
        } catch (RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Forwards all five values unchanged. Only `target` appears in the call log.
     */
    public final int setBoostHint(int renderTid, int target, int item, int level, int duration) {
        if(service == null) {
            return -6;
        }
        if (debugLog) {
            logCall(String.valueOf(target));
        }
        try {
            int ret = service.setBoostHint(renderTid, target, item, level, duration);
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient", String.format(
                        "SetBoostHint (pid = %d, mode = %d, target = %d, level = %d, dur = %d)",
                        renderTid,
                        target,
                        item,
                        level,
                        duration
                ));
            }
            return ret;
        } catch (RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Void call: failures are visible only through the nulled service and the error state.
     */
    public final void syncRenderingFrameId(int frameId, int frameArg, long frameTime) {
        if(service == null) {
            return;
        }
        if (debugLog) {
            logCall(String.valueOf(frameId));
        }
        try {
            // A local copy keeps the call on one connection even if another thread sets the field
            // to null. The pid and render thread id come from the cache saved at init.
            IMagtService service = this.service;
            SystemInit init = MAGTInitProvider.initCache;
            service.syncRenderingFrameId(init.pid, init.render_tid, frameId, frameArg, frameTime);
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("syncRenderingFrameId (%d)", frameId));
            }
        } catch (RemoteException ex) {
            this.service = null;
            state.onServiceError();
            ex.printStackTrace();
        }
    }

    /**
     * Fills `systemIndexes` and returns the number of entries or an error code. A capacity of zero
     * or less returns -2 before any resize.
     */
    public final int querySystemIndices(int indexType, int requireInfo, int capacity) {
        if(service == null) {
            return -6;
        }
        if(capacity <= 0) {
            return -2;
        }
        int ret;
        int len = systemIndexes.resize(capacity);
        if(debugLog) {
            logCall(String.valueOf(indexType));
        }
        try {
            // The local scheduler answers only when it is running, `requireInfo` is 0, and the
            // type is outside 700–799 and below 1200. For example, 650 is answered locally, while
            // 750 and 1200 go to the remote service.
            if(loadScheduler != null
                    && loadScheduler.running
                    && requireInfo == 0
                    && (indexType < 700
                        || indexType >= 800)
                    && indexType < 1200) {
                ret = loadScheduler.querySystemIndices(indexType, (SystemIndex[]) systemIndexes.items);
            } else {
                ret = service.querySystemIndices(indexType,
                        requireInfo,
                        (SystemIndex[]) systemIndexes.items,
                        len);
            }
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("querySystemIndices (id %d, arg %d): ret = %d",
                                indexType,
                                requireInfo,
                                ret));
                SystemIndex[] dbgIndices = (SystemIndex[]) systemIndexes.items;
                for (int i = 0; i < len && i < dbgIndices.length && i < ret; i++) {
                    SystemIndex index = dbgIndices[i];
                    Log.d("MAGTServiceClient",
                            String.format("querySystemIndices [%d]: = {#:%d, v[%d , %d]}",
                                    i,
                                    index.indexId,
                                    index.value0,
                                    index.value1));
                }
            }
        }catch(RemoteException ex) {
            // Unlike most other methods, this path does not print the exception. It only records
            // the error and returns -6.
            service = null;
            state.onServiceError();
            ret = -6;
        }
        return ret;
    }

    /**
     * Copies the results into the caller's array, creating objects for null slots. The caller's
     * array must have at least `ret` slots. Error codes and zero pass through unchanged.
     */
    public final int querySystemIndexes(
            int indexType, int requireInfo, SystemIndex []indexes, int capacity) {
        int ret = querySystemIndices(indexType, requireInfo, capacity);
        if(ret > 0) {
            if(capacity < ret) {
                return -4;
            } else {
                for(int i = 0; i < ret; i++) {
                    SystemIndex src = ((SystemIndex[])systemIndexes.items)[i];
                    SystemIndex dest = indexes[i];
                    if(dest == null) {
                        dest = new SystemIndex();
                        indexes[i] = dest;
                    }
                    dest.indexId = src.indexId;
                    dest.value0 = src.value0;
                    dest.value1 = src.value1;
                }
            }
        }
        return ret;
    }

    /**
     * 64-bit version of `querySystemIndices`, with the same capacity rule and the same
     * local-or-remote routing.
     */
    public final int querySystemIndices64(int indexType, int requireInfo, int capacity) {
        if(service == null) {
            return -6;
        }
        if(capacity <= 0) {
            return -2;
        }
        int ret;
        int len = systemIndexes64.resize(capacity);
        if(debugLog) {
            logCall(String.valueOf(indexType));
        }
        try {
            if(loadScheduler != null
                    && loadScheduler.running
                    && requireInfo == 0
                    && (indexType < 700
                        || indexType >= 800)
                    && indexType < 1200) {
                ret = loadScheduler.querySystemIndices64(indexType, (SystemIndex64[]) systemIndexes64.items);
            } else {
                ret = service.querySystemIndices64(indexType,
                        requireInfo,
                        (SystemIndex64[]) systemIndexes64.items,
                        len);
            }
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("querySystemIndices64 (id %d, arg %d): ret = %d",
                                indexType,
                                requireInfo,
                                ret));
                SystemIndex64[] dbgIndices = (SystemIndex64[]) systemIndexes64.items;
                for (int i = 0; i < len && i < dbgIndices.length && i < ret; i++) {
                    SystemIndex64 index = dbgIndices[i];
                    Log.d("MAGTServiceClient",
                            String.format("querySystemIndices64 [%d]: = {#:%d, v[%d , %d]}",
                                    i,
                                    index.indexId,
                                    index.value0,
                                    index.value1));
                }
            }
        } catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ret = -6;
        }
        return ret;
    }

    /**
     * Copies 64-bit results into the caller's array, with the same -4 rule and null-slot filling
     * as `querySystemIndexes`.
     */
    public final int querySystemIndexes64(
            int indexType, int requireInfo, SystemIndex64 []indexes64, int capacity) {
        int ret = querySystemIndices64(indexType, requireInfo, capacity);
        if(ret > 0) {
            if(capacity < ret) {
                return -4;
            } else {
                for(int i = 0; i < ret; i++) {
                    SystemIndex64 src = ((SystemIndex64[])systemIndexes64.items)[i];
                    SystemIndex64 dest = indexes64[i];
                    if(dest == null) {
                        dest = new SystemIndex64();
                        indexes64[i] = dest;
                    }
                    dest.indexId = src.indexId;
                    dest.value0 = src.value0;
                    dest.value1 = src.value1;
                }
            }
        }
        return ret;
    }

    /**
     * Fills one caller-owned entry. When answered locally, it uses the first cached entry for the
     * type and returns -2 if none is cached.
     */
    public final int querySystemIndex(int indexType, int requireInfo, SystemIndex result) {
        if(service == null) {
            return -6;
        }
        if(debugLog) {
            logCall(String.valueOf(indexType));
        }
        try {
            int ret;
            if(loadScheduler != null
                    && loadScheduler.running
                    && requireInfo == 0
                    && (indexType < 700
                        || indexType >= 800)
                    && indexType < 1200) {
                ArrayList res = (ArrayList) loadScheduler.indexCache.get(indexType);
                if(res != null && !res.isEmpty()) {
                    SystemIndex64 idx = (SystemIndex64) res.get(0);
                    result.indexId = idx.indexId;
                    // The cached values are 64-bit. The cast keeps only their low 32 bits.
                    result.value0 = (int)idx.value0;
                    result.value1 = (int)idx.value1;
                    ret = 0;
                } else {
                    ret = -2;
                }
            } else {
                ret = service.querySystemIndex(indexType, requireInfo, result);
            }
            if(debugLog && debugVerbose) {
                Log.d("MAGTServiceClient",
                        String.format("querySystemIndex (id %d, arg %d): ret = %d, {#:%d, v[%d , %d]}",
                                indexType,
                                requireInfo,
                                ret,
                                result.indexId,
                                result.value0,
                                result.value1));
            }
            return ret;
        }catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Fills `result` and the five perf index slots, either from the running scheduler or from the
     * service. The slots are expected to exist, which `initService` ensures by resizing
     * `perfIndexes` to 5.
     */
    public final int getPerfReport(PerfReport result) {
        if(service == null) {
            return -6;
        }
        try {
            int ret;
            SystemIndex index0 = (SystemIndex) perfIndexes.get(0);
            SystemIndex index1 = (SystemIndex) perfIndexes.get(1);
            SystemIndex index2 = (SystemIndex) perfIndexes.get(2);
            SystemIndex index3 = (SystemIndex) perfIndexes.get(3);
            SystemIndex index4 = (SystemIndex) perfIndexes.get(4);
            if(loadScheduler != null && loadScheduler.running) {
                ret = loadScheduler.getPerfReport(result,
                        index0, index1, index2, index3, index4);
            } else {
                ret = service.getPerfReport(result,
                        index0, index1, index2, index3, index4);
            }
            if(debugLog && debugVerbose) {
                StringBuilder data = new StringBuilder();
                data.append(
                        String.format("getPerfReport [%d]: " +
                                        "ret:%d, " +
                                        "t_fps:%d, " +
                                        "ps:%d, " +
                                        "cpu {s:%d, t:%d, p:%d, l:%d} " +
                                        "gpu {s:%d, t:%d, p:%d, l:%d}, " +
                                        "t {t:%d, s:%d, b:%d}",
                                result.frameId,
                                ret,
                                result.targetFps,
                                result.platformSupport,
                                result.cpuStatus,
                                result.cpuFrameTime,
                                result.cpuPerfIndex,
                                result.cpuLoadIndex,
                                result.gpuStatus,
                                result.gpuFrameTime,
                                result.gpuPerfIndex,
                                result.gpuLoadIndex,
                                result.curTemperature,
                                result.thermalStatus,
                                result.thermalTempBudget));
                data.append(
                        String.format("t0{i:%d, p:%d, l:%d} " +
                                "t1{i:%d, p:%d, l:%d} " +
                                "t2{i:%d, p:%d, l:%d} " +
                                "t3{i:%d, p:%d, l:%d} " +
                                "t4{i:%d, p:%d, l:%d}",
                                Objects.requireNonNull(index0).indexId,
                                index0.value0,
                                index0.value1,
                                Objects.requireNonNull(index1).indexId,
                                index1.value0,
                                index1.value1,
                                Objects.requireNonNull(index2).indexId,
                                index2.value0,
                                index2.value1,
                                Objects.requireNonNull(index3).indexId,
                                index3.value0,
                                index3.value1,
                                Objects.requireNonNull(index4).indexId,
                                index4.value0,
                                index4.value1));
                Log.d("MAGTServiceClient", data.toString());
                if(!((SystemIndex) Objects.requireNonNull(perfIndexes.get(0))).equals(index0)) {
                    Log.e("MAGTServiceClient", "--buffer mismatch!--");
                }
            }
            return ret;
        }catch(RemoteException ex) {
            service = null;
            state.onServiceError();
            ex.printStackTrace();
            return -6;
        }
    }

    /**
     * Copies at most the smallest of `querySize`, the caller's array length and the perf slot
     * count. For example, `querySize` 8 with a 6-slot array and 5 perf slots copies 5 entries.
     */
    public final int getPerfReportWithIndexes(PerfReport result, SystemIndex[] indexes, int querySize) {
        int ret = getPerfReport(result);
        if(ret >= 0 && indexes != null) {
            int size = Math.min(querySize, indexes.length);
            size = size > ((SystemIndex[])perfIndexes.items).length
                    ? ((SystemIndex[])perfIndexes.items).length : size;
            for(int i = 0; i < size; i++) {
                SystemIndex src = ((SystemIndex[])perfIndexes.items)[i];
                SystemIndex dest = indexes[i];
                if(dest == null) {
                    dest = new SystemIndex();
                    indexes[i] = dest;
                }
                dest.indexId = src.indexId;
                dest.value0 = src.value0;
                dest.value1 = src.value1;
            }
        }
        return ret;
    }

    /**
     * The report is exported into `result` even when `ret` is negative. Index entries are copied
     * only on success.
     */
    public final int getPerfReportWithBuffers(int[] result, int[]indexes, int querySize) {
        int ret = getPerfReport(perfReport);
        MAGTDataExchange.Instance.ExportData(perfReport, 4, result, 0, 1);
        if(ret >= 0 && indexes != null) {
            // Each entry takes 3 ints, so a 10-int array holds 3 entries and the remaining int is
            // left untouched.
            int indexSize = indexes.length / 3;
            int arrSize = ((SystemIndex[]) perfIndexes.items).length;
            int size = Math.min(querySize, indexSize);
            size = size > ((SystemIndex[])perfIndexes.items).length
                    ? ((SystemIndex[])perfIndexes.items).length : size;
            for(int i = 0, j = 0; i < size; i++, j += 3) {
                SystemIndex src = ((SystemIndex[])perfIndexes.items)[i];
                indexes[j] = src.indexId;
                indexes[j + 1] = src.value0;
                indexes[j + 2] = src.value1;
            }
        }
        return ret;
    }

    /**
     * Returns the nanoseconds from now to the next usable vsync timestamp for the requested fps.
     * It returns -6 if the provider is not ready, -7 if it is not running, -1 when no wait applies
     * or the target was just changed, and 0 after a stall. `startTime` records the last returned
     * point between calls.
     */
    public static long getTimeToNextVSync2(int fps) {
        if(!DisplayProvider.isReady()) {
            return -6L;
        }
        DisplayProvider provider = DisplayProvider.instance;
        if(!provider.running) {
            return -7L;
        }
        // The time is sampled before taking the lock, so waiting for the lock can make `now`
        // slightly older than the vsync data.
        long now = System.nanoTime();
        synchronized (provider.lock) {
            VsyncFrameState current = provider.customState;
            VsyncFrameState state;
            if(current != null) {
                state = current;
            } else {
                state = provider.defaultState;
            }
            if(provider.running && state != null) {
                if(fps == state.targetFps) {
                    // update if configuration updated and not used before
                    if(state.optionChanged) {
                        // Pushes the changed target fps and offset flag to the service once, then
                        // clears the flag so later calls skip this step.
                        if(current == null) {
                            current = provider.defaultState;
                        }
                        if(current != null) {
                            MAGTServiceAPI.setOption(1003, current.targetFps);
                            MAGTServiceAPI.setOption(1004, current.offsetEnabled ? 1 : 0);
                            current.optionChanged = false;
                        }
                    }
                    // A negative offset or a disabled offset means there is nothing to wait for,
                    // and -1 is returned.
                    if(state.offset >= 0 && state.offsetEnabled) {
                        long startTime = state.startTime;
                        // For example, with `startTime` 3000, `frameTime` 1000 and `now` 4200,
                        // `diff` is 1200. That is at least one frame, so `startTime` is reset to
                        // now and 0 is returned.
                        long diff = now - startTime;
                        long frameTime = state.frameTime;
                        // detect stall period or slow processing
                        if(diff >= frameTime && startTime != 0L) {
                            if(debugLog && debugVerbose) {
                                long stateFrameTime = state.frameTime;
                                Log.d("MAGTServiceClient",
                                        String.format("getTimeToNextVSync() [Over 1 Sync] @ %d, time = %d, frame time = %d, diff = %d (%d vsync)",
                                                now,
                                                state.startTime,
                                                state.frameTime,
                                                diff,
                                                stateFrameTime > 0L ? diff / stateFrameTime : 0L));
                            }
                            if(diff < 0L) {
                                Log.w("MAGTServiceClient",
                                        String.format("Unexpected getTimeToNextVSync() @ %d, diff = %d",
                                                now, diff));
                            }
                        } else {
                            // Picks the first of `vsync1` to `vsync3` that is not earlier than
                            // `now`. For example, with timestamps 1000, 2000, 3000 and 4000 and
                            // `now` 2500, the result is 3000, so 500 is returned and `startTime`
                            // becomes 3000.
                            long vSync = state.vsync3;
                            if(now <= vSync) {
                                long next = state.vsync2;
                                if(now <= next) {
                                    vSync = state.vsync1;
                                    if(now <= vSync) {
                                        long vSync0 = state.vsync0;
                                        // If `now` has not passed `vsync0`, the wait is not
                                        // computed. `startTime` moves to `vsync0` and -1 is
                                        // returned.
                                        if(now <= vSync0) {
                                            state.startTime = vSync0;
                                            return -1L;
                                        }
                                        next = vSync;
                                    }
                                } else {
                                    next = vSync;
                                }
                                state.startTime = next;
                                long remaining = next - now;
                                if(debugLog && debugVerbose) {
                                    long stateFrameTime = state.frameTime;
                                    Log.d("MAGTServiceClient",
                                            String.format("getTimeToNextVSync() @ %d, time = %d, frame time = %d, diff = %d (%d vsync)",
                                                    now,
                                                    state.startTime,
                                                    state.frameTime,
                                                    remaining,
                                                    stateFrameTime > 0L ? remaining / stateFrameTime : 0L));
                                }
                                return remaining;
                            }
                            // Here `now` is later than `vsync3`. This is logged as an error unless
                            // this is the first call, then handled like a stall below.
                            if(startTime != 0L) {
                                Log.e("MAGTServiceClient",
                                        String.format("Unexpected vSync access(now > vsync3): now: %d, startTime: %d, frameTime: %d, diff: %d",
                                                now,
                                                state.startTime,
                                                state.frameTime,
                                                diff));
                            }
                        }
                        state.startTime = now;
                        return 0L;
                    }
                    return -1L;
                }
                // A different fps retargets the active state: the custom state if set, otherwise
                // the default. The provider is refreshed, `startTime` is reset and -1 is returned,
                // so the caller gets no wait time on this call.
                if(current == null) {
                    current = provider.defaultState;
                }
                if(current.targetFps != fps) {
                    current.targetFps = fps;
                    current.dirty = true;
                }
                Display display = provider.display;
                if(display != null) {
                    float refreshRate = display.getRefreshRate();
                    if(provider.refreshRate != refreshRate) {
                        provider.refreshRate = refreshRate;
                        current.dirty = true;
                    }
                }
                provider.update();
                if(debugLog && debugVerbose) {
                    Log.d("MAGTServiceClient",
                            String.format("getTimeToNextVSync() @ %d, time = %d, frame time = %d, target mismatch (%d != %d)",
                                    now,
                                    state.startTime,
                                    state.frameTime,
                                    fps,
                                    state.targetFps));
                }
                state.startTime = now;
            }
            return -1L;
        }
    }

    /**
     * Returns 0 for a live initialized session and -6 when there is none. After a binder death it
     * replays setup in order: init, game configs, threads, then running services. Each step runs
     * only if the previous one returned 0, and the last result is returned.
     */
    public final int checkInitialization() {
        InitState state = this.state;
        boolean disconnected = state.disconnected;
        int ret = -6;
        if(disconnected) {
            // the service died after a successful init: replay the cached setup
            if(state.initialized) {
                if(!disconnected) {
                    ret = 0;
                } else {
                    // Replay runs on the instance saved by `saveInit`, using its cached arguments
                    // and the license bytes held in the saved init data.
                    MAGTService owner = state.owner;
                    if(owner != null) {
                        try {
                            SystemInit init = state.initData;
                            int result = owner.initService(
                                    state.apiCode,
                                    state.deviceId,
                                    state.targetFps,
                                    init.render_tid,
                                    init.appLicense);
                            if(result == 0) {
                                if(state.gameConfigSet) {
                                    // Sent straight to the service with the recorded array, so the
                                    // id-700 target fps check is not repeated here.
                                    result = state.owner.service.initGameConfig(state.gameConfigs, state.gameConfigCount);
                                }
                                if(result == 0) {
                                    if(state.threadsRegistered) {
                                        ThreadLoad[] loads = state.threadLoads;
                                        if(loads != null) {
                                            // A recorded array is sent directly, and its result
                                            // does not affect `result`. Without one, the buffer is
                                            // rebuilt from `threadMap`, one entry per map value in
                                            // iteration order, and registered through the normal
                                            // path.
                                            state.owner.service.registerCriticalThreads(loads, state.threadLoadCount);
                                        } else {
                                            int len = state.threadMap.size();
                                            state.owner.threadLoads.resize(len);
                                            int i = 0;
                                            for (ThreadLoad res : state.threadMap.values()) {
                                                ThreadLoad tl = (ThreadLoad) state.owner.threadLoads.get(i++);
                                                tl.tid = res.tid;
                                                tl.priority = res.priority;
                                                tl.tidGroup = res.tidGroup;
                                                tl.preemptTime = res.preemptTime;
                                            }
                                            result = state.owner.registerCriticalThreads(len);
                                        }
                                    }
                                    if(result == 0) {
                                        // Restarts every recorded service bit in one call. This
                                        // also restarts the local timer, the vsync provider and
                                        // the scheduler.
                                        int running = state.runningServices;
                                        if(running > 0) {
                                            state.owner.startService(running);
                                        }
                                    }
                                }
                            }
                            ret = result;
                        } catch(RemoteException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            if(debugLog) {
                Log.d("MAGTServiceClient",
                        String.format("Check Service Initialization: [%d]",
                                ret));
            }
            return ret;
        }
        // Without a recorded disconnect, this only reports whether a session is initialized and
        // owned.
        return state.initialized && state.owner != null && !disconnected ? 0 : ret;
    }

    /* License Validation Calls */

    /* Checks the license pack: 0 if its digest matches, 1 if it does not, -1 for plain or unsupported packs */
    public static int checkLicense(byte[] appLic) {
        // Packs shorter than 20 bytes are rejected before any header or digest check.
        if(appLic == null
                || appLic.length < 20) {
            Log.d("MAGTServiceClient",
                    "Unsupported license pack");
            return -1;
        }

        // check license pack for digest.
        if(appLic[0] == 65
                && appLic[1] == 76
                && appLic[2] == 64
                && appLic[3] == 123) {

            // Packs starting with the four expected bytes carry a 16-byte MD5 at the end, covering
            // everything before it. For example, a 100-byte pack hashes bytes 0 to 83 and compares
            // the result with bytes 84 to 99.
            try {
                int len = appLic.length - 16;
                byte []hashBuffer = new byte[16];
                System.arraycopy(appLic,
                        appLic.length - 16,
                        hashBuffer,
                        0,
                        16);
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                if (md5 != null) {
                    md5.update(appLic, 0, len);
                    byte digest[] = md5.digest();
                    boolean match = Arrays.equals(digest, hashBuffer);
                    return !match ? 1 : 0;
                }
            } catch (Exception ex) {
                Log.e("MAGTServiceClient", ex.toString());
            }
            // Reached when the digest cannot be computed. The pack is then reported as unsupported
            // instead of mismatched.
            Log.d("MAGTServiceClient",
                    "Unsupported license pack");
            return -1;
        }
        // Any other header is reported as -1, so `initService` accepts the bytes without a digest
        // check.
        Log.d("MAGTServiceClient",
                "Plain license mode is in active");
        return -1;
    }

}
