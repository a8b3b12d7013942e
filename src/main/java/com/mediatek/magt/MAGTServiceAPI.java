package com.mediatek.magt;

import android.content.Context;
import android.util.Log;

import com.mediatek.magt.bridge.NamedSection;
import com.mediatek.magt.impl.MAGTServiceNativeImpl;
import com.mediatek.magt.impl.ServiceBackend;

import java.util.HashMap;
import java.util.Stack;

/**
 * MAGT Service Java API entry.
 */
public final class MAGTServiceAPI {

    private static final String TAG = "MAGTServiceAPI";

    public static class Options {

        public static final int NONE = 0;
        /**
         * Define debug mode option.
         */
        public static final int DEBUG_MODE = 1;
        /**
         * Define debug trace option.
         */
        public static final int DEBUG_TRACE = 10;
        /**
         * Define the option of enabling scenario mode.
         */
        public static final int FO_ENABLE_SCENARIO_MODE = 1002;
        /**
         * Define the option to choice perf report source.
         */
        public static final int FO_PERF_REPORT_FILTER = 1001;
        /**
         * Define the option to set the vsync support.
         */
        public static final int FO_VSYNC_SUPPORT = 1004;
        /**
         * Define the option to set the vsync support max fps.
         */
        public static final int FO_VSYNC_SUPPORT_MAXFPS = 1006;
        /**
         * Define the option to set the vsync target fps.
         */
        public static final int FO_VSYNC_TARGET_FPS = 1003;
        /**
         * Define the option to set frame interpolation mode.
         */
        public static final int FO_HINT_FRAME_INTERPOLATION = 1007;
    }

    public static final class GameConfigs {

        /**
         * Define the config index of FPS
         */
        public static final int GC_FPS = 700;
        /**
         * Define the config index of resolution
         */
        public static final int GC_RES = 701;
        /**
         * Define the config index of MSAA
         */
        public static final int GC_MSAA = 702;
        /**
         * Define the config index of rendering level
         */
        public static final int GC_RENDER_LEVEL = 703;
        /**
         * Define the config index of model level
         */
        public static final int GC_MODEL_LEVEL = 704;
        /**
         * Define the config index of scene transition
         */
        public static final int GC_SCENE_TRANSITION = 725;
    }

    /**
     * The counter indexes are sparse, so a counter cannot be picked by arithmetic on a
     * neighbouring value.
     */
    public static final class GPUCounterIndex {

        /**
         * GPU cycles
         */
        public static final int GpuCycles = 701;

        /**
         * Fragment cycles
         */
        public static final int FragmentCycles = 705;
        /**
         * Vertex cycles
         */
        public static final int VertexCycles = 703;
        /**
         * Tiler cycles
         */
        public static final int TilerCycles = 706;
        /**
         * Culled primitives
         */
        public static final int CulledPrimitives = 712;
        /**
         * Pixels
         */
        public static final int Pixels = 711;
        /**
         * Shader fragment cycles
         */
        public static final int ShaderFragmentCycles = 724;
        /**
         * Shader cycles
         */
        public static final int ShaderCycles = 725;
        /**
         * Shader texture cycles
         */
        public static final int ShaderTextureCycles = 729;
        /**
         * Late Z test
         */
        public static final int LateZTests = 719;
        /**
         * Late Z killed
         */
        public static final int LateZKilled = 720;
        /**
         * Raster Quads
         */
        public static final int RasterQuads = 738;
        /**
         * Input Primitives
         */
        public static final int InputPrimitives = 714;
        /**
         * Visible Primitives
         */
        public static final int VisiblePrimitives = 713;
        /**
         * Tiles
         */
        public static final int Tiles = 715;

    }

    /**
     * Registered through registerWorkloadAdvice, which keeps only the most recent callback, so
     * registering a second one replaces the first.
     */
    public interface WorkloadAdviceCallback {

        /**
         * Callback for workload advice result output
         *
         * @param advice - workload advice get from service
         * @param report - perf report gathered to this advice
         */
        void handleAdviceChanged(int advice, PerfReport report);
    }

    static {
        // Touches the init provider so that it is initialized before the service backend.
        MAGTInitCache initCache = MAGTInitProvider.initCache;
    }

    /**
     * Every call on this class is forwarded to this backend without argument checks, so error
     * codes come from the backend.
     */
    private static ServiceBackend _impl = new MAGTServiceNativeImpl();

    /**
     * Maps a registered id to one shared NamedSection. beginSection and setCounter reuse that same
     * object on every call.
     */
    private static final HashMap<Integer, NamedSection> _registeredSection = new HashMap<>();

    /**
     * Open sections in LIFO order. The stack is shared by every thread calling this class, so
     * sections opened on different threads can interleave.
     */
    private static final Stack<NamedSection> _stackSection = new Stack<>();

    /**
     * Version of Service
     */
    public static MAGTVersion ServiceVersion;

    /**
     * This is service initialization with license. Should be called before any
     * other services and get return to confirm sanity.
     *
     * @param type This is MAGT service type descriptor.
     * @param procId This is process id.
     * @param threadId This is main thread id.
     * @param contextId This is context list id.
     * @param license This is array of byte license data.
     * @return 0 on success. Otherwise return error code.
     */
    public static int init(
            int type,
            int procId,
            int threadId,
            int contextId,
            byte[] license) {
        return _impl.init(
                type,
                procId,
                threadId,
                contextId,
                license);
    }

    /**
     * This is service pause function, which would pause the exist service and
     * control model.
     *
     * @param contextId The context descriptor to check readiness.
     * @return 0 on success. Otherwise return error code.
     */
    public static int stopService(int contextId) {
        return _impl.stopService(contextId);
    }

    /**
     * This is service restart function, which would restart the exist service
     * and control model.
     *
     * @param contextId The context descriptor to check readiness.
     * @return 0 on success. Otherwise return error code.
     */
    public static int startService(int contextId) {
        return _impl.startService(contextId);
    }

    /**
     * This is service shutdown function, which would shutdown the whole service
     * and the control model. It would help to do release of resources.
     *
     * @param contextId The context descriptor to check readiness.
     *
     */
    public static void release(int contextId) {
        _impl.release(contextId);
    }

    /**
     * This is real CPU boost tool, which would do the real hint to master CPU
     * with specific CPU boost configuration.
     *
     * @param contextId The context descriptor to check readiness.
     * @param mode Boost mode to use.
     * @param value Value for enumerated boost mode to fill in.
     * @return 0 for success. Otherwise return error code.
     */
    public static int boostCPU(int contextId, int mode, int value) {
        return _impl.boostCPU(contextId, mode, value);
    }

    /**
     * This is query CPU boost tool, which would give you a hint to master CPU
     * with specific boost tools.
     *
     * @param threadLoad request structure to fill in.
     * @return 0 or positive for success. Otherwise return error code.
     */
    public static int queryBoostCPU(BoostRequest threadLoad) {
        return _impl.queryBoostCPU(threadLoad);
    }

    /**
     * This is real GPU boost tool, which would do the real hint to master GPU
     * with specific GPU boost configuration.
     *
     * @param contextId The context descriptor to check readiness.
     * @param mode Boost mode to use.
     * @param value Value for enumerated boost mode to fill in.
     * @return 0 for success. Otherwise return error code.
     */
    public static int boostGPU(int contextId, int mode, int value) {
        return _impl.boostGPU(contextId, mode, value);
    }

    /**
     * This is real GPU boost tool with dynamic latency mechanism, which would
     * do the real hint to master GPU with specific GPU boost configuration.
     *
     * @param contextId The context descriptor to check readiness.
     * @param mode Boost mode to use.
     * @param value Value for enumerated boost mode to fill in.
     * @return 0 for success. Otherwise return error code.
     */
    public static int dynaBoostGPU(int contextId, int mode, int value) {
        return _impl.dynaBoostGPU(contextId, mode, value);
    }

    /**
     * This is GPU frequency estimation tool, which would give you the
     * appropriate GPU frequency if you may give the GPU workload and target FPS.
     *
     * @param mFPS target FPS.
     * @param mPrecTime preceding GPU time.
     * @param mCPUTime mean CPU consumption.
     * @return predicted GPU frequency to achieve the input performance/workload.
     */
    public static int predictWorkload(
            int mFPS,
            int mPrecTime,
            int mCPUTime) {
        return _impl.predictWorkload(
                mFPS,
                mPrecTime,
                mCPUTime);
    }

    /**
     * This is GPU frequency query tool, which performs system request for a
     * basic correct GPU hint.
     *
     * @param gpuRequest a basic measured information of GPU resource.
     * @return 0 or positive for success. Otherwise return error code.
     */
    public static int queryBoostGPU(BoostRequest gpuRequest) {
        return _impl.queryBoostGPU(gpuRequest);
    }

    /**
     * This is setOption function, which would set the options and return new
     * state for later query.
     *
     * @param limit select the type of options, we list it in others.
     * @param extra value for this option.
     * @return 0 for success. otherwise return error code. See 'constants'
     * header for details.
     */
    public static int setOption(int limit, int extra) {
        return _impl.setOption(limit, extra);
    }

    /**
     * This is getOption function, which would get and return state for previous
     * idea and activities.
     *
     * @param limit select the type of options, we list it in others.
     * @return option grade for success. otherwise return error code. See
     * 'constants' header for details.
     */
    public static int getOption(int limit) {
        return _impl.getOption(limit);
    }

    /**
     * This is query system index function, which could return the system
     * tracing index requested.
     *
     * @param contextId the MAGT context id.
     * @param connectionId the MAGT connection id.
     * @param buffer pinned buffer for write out integer state.
     * @return the index value specified index requested.. otherwise return
     * error code. See 'constants' header for details.
     *
     */
    public static int querySystemIndex(int contextId, int connectionId, SystemIndex buffer) {
        return _impl.querySystemIndex(contextId, connectionId, buffer);
    }

    /**
     * This is query system index function, which could return the system
     * tracing index requested.
     *
     * @param contextId the MAGT context id.
     * @param connectionId the MAGT connection id.
     * @param buffer pinned buffer for write out integer index.
     * @param indexCount the total count of indexes.
     * @return 0 when the system have not a valid response but index buffer is
     * filled with default values, otherwise there is a valid response and
     * return positive. otherwise return error code. See 'constants' header for
     * details.
     *
     */
    public static int querySystemIndices(
            int contextId,
            int connectionId,
            SystemIndex[] buffer,
            int indexCount) {
        return _impl.querySystemIndices(
                contextId,
                connectionId,
                buffer,
                indexCount);
    }

    /**
     * This is query system index function, which could return the system
     * tracing index requested.
     *
     * @param contextId the MAGT context id.
     * @param connectionId the MAGT connection id.
     * @param buffer pinned buffer for write out integer index.
     * @param indexCount the total count of indexes.
     * @return 0 when the system have not a valid response but index buffer is
     * filled with default values, otherwise there is a valid response and
     * return positive. otherwise return error code. See 'constants' header for
     * details.
     *
     */
    public static int querySystemIndices64(
            int contextId,
            int connectionId,
            SystemIndex64[] buffer,
            int indexCount) {
        return _impl.querySystemIndices64(
                contextId,
                connectionId,
                buffer,
                indexCount);
    }

    /**
     * This is get perf report function, which fills in the perf report and the
     * thread load values.
     *
     * @param perf out for perf report.
     * @param loadValues out for thread load indexes.
     * @param loadCount the count of loadValues.
     * @return 0 or positive for success. otherwise return error code. See
     * 'constants' header for details.
     *
     */
    public static int getPerfReport(PerfReport perf, SystemIndex[] loadValues, int loadCount) {
        return _impl.getPerfReport(perf, loadValues, loadCount);
    }

    /**
     * This is send config data function, which sends game config data to the
     * service.
     *
     * @param contextId the MAGT context id.
     * @param data the JSON data which contains the game config.
     *
     * @return 0 for success. otherwise return error code. See 'constants'
     * header for details.
     */
    public static int sendConfigData(int contextId, String data) {
        return _impl.sendConfigData(contextId, data);
    }

    /**
     * This is query service version function, which return the current service
     * version number.
     *
     * @param drvContext the requesting SDK version code.
     * @return the version code of service, otherwise return error code. See
     * 'constants' header for details.
     */
    public static int queryServiceVersion(int drvContext) {
        return _impl.queryServiceVersion(drvContext);
    }

    /**
     * This is thread registration function, which will register the thread
     * handle for analyzing.
     *
     * @param threadLoad list of thread register characteristics.
     * @param count the total number of threadLoad
     * @return 0 for success, otherwise return error number. See 'constants'
     * header for details.
     */
    public static int registerCriticalThreads(ThreadLoad[] threadLoad, int count) {
        return _impl.registerCriticalThreads(
                threadLoad,
                count);
    }

    /**
     * This is thread register function, which will un-register the thread
     * handles for analyzing.
     *
     * @param threadIds list of thread descriptors
     * @param count the total number of threadLoad
     * @return 0 for success, otherwise return error number. See 'constants'
     * header for details.
     */
    public static int unregisterCriticalThreads(int[] threadIds, int count) {
        return _impl.unregisterCriticalThreads(
                threadIds,
                count);
    }

    /**
     * This is getTimeToNextVSync function, which return the remaining time to
     * next VSync.
     *
     * @param idGPU GPU index for multi-GPU system.
     * @return remaining time in nanoseconds, or a value not above zero on
     * error.
     */
    public static long getTimeToNextVSyncNano(int idGPU) {
        return _impl.getTimeToNextVSyncNano(idGPU);
    }

    /**
     * Remaining time to next VSync in milliseconds; results not above zero
     * are returned unchanged.
     */
    public static long getTimeToNextVSync(int idGPU) {
        // A result of zero or below is an error or no wait, and is returned unchanged without
        // conversion.
        long time = getTimeToNextVSyncNano(idGPU);
        if (time > 0) {
            // Float division keeps about seven significant digits, so very large nanosecond values
            // lose precision before rounding.
            return time = Math.round(time / 1E6f);
        }
        return time;
    }

    /**
     * This is system thread ID function, which return the current calling
     * systems tid.
     *
     * @return system thread ID.
     */
    public static int getThreadId() {
        return _impl.getThreadId();
    }

    /**
     * This is system process ID function, which return the system process id.
     *
     * @return system process id.
     */
    public static int getProcessId() {
        return _impl.getProcessId();
    }

    /**
     * This is game configuration initialization function, which will set the
     * configuration of game settings and state.
     *
     * @param config the configuration data table passed from application.
     * @param count number of records in config.
     * @return 0 for success. otherwise return error number. See 'constants'
     * header for details.
     */
    public static int initGameConfig(GameConfig[] config, int count) {
        return _impl.initGameConfig(
                config,
                count);
    }

    /**
     * This is game configuration update function, which would update the
     * configuration of game settings and state.
     *
     * @param config configuration data table passed from application.
     * @param count number of records in config.
     * @return 0 for success. otherwise return error number. See 'constants'
     * header for details.
     */
    public static int updateGameConfig(GameConfig[] config, int count) {
        return _impl.updateGameConfig(config,
                count);
    }

    /**
     * This is trigger the debug mode.
     *
     * @param mode debug mode value to change.
     * @return 0 for success. otherwise return error number. See 'constants'
     * header for details.
     */
    public static int setDebugMode(int mode) {
        return _impl.setDebugMode(mode);
    }

    /**
     * This is set target FPS function.
     *
     * @param contextId the MAGT context id.
     * @param fps the target FPS.
     * @return 0 for success. otherwise return error number.
     */
    public static int setTargetFPS(int contextId, int fps) {
        return _impl.setTargetFPS(contextId, fps);
    }

    /**
     * This is set foreground function.
     *
     * @param foreground the foreground state.
     */
    public static void setForeground(int foreground) {
        _impl.setForeground(foreground);
    }

    /**
     * This is synchronize rendering frame ID function, which synchronize the
     * MAGT current frame ID.
     *
     * @param frameID the current rendering frame ID.
     */
    public static void syncRenderingFrameId(int frameID) {
        _impl.syncRenderingFrameId(frameID);
    }

    /**
     * This is register workload advice callback.
     *
     * @param callback which implement WorkloadAdviceCallback.
     * @return 0 for success, -7 when the loading judgement is not available.
     */
    public static int registerWorkloadAdvice(WorkloadAdviceCallback callback) {
        // The instance can be null before the loading judgement is created. Callers then get -7
        // and nothing is stored.
        LoadingJudgement judgement = LoadingJudgement.instance;
        int result;
        if (judgement != null) {
            judgement.adviceCallback = callback;
            result = 0;
        } else {
            result = -7;
        }
        return result;
    }

    /**
     * This is get workload advice. The pending advice is cleared after it is read.
     *
     * @param perf filled with the latest perf report.
     * @return the pending workload advice, or -1 if there is none.
     */
    public static int getWorkloadAdvice(PerfReport perf) {
        // With no loading judgement, perf is left untouched and -1 is returned.
        LoadingJudgement judgement = LoadingJudgement.instance;
        int advice = -1;
        if (judgement != null) {
            // The copy and the reset of the advice run under the same lock, so a report and its
            // advice are read together, and a single advice is handed out only once.
            synchronized (judgement.lock) {
                PerfReport latest = judgement.perfReport;
                perf.cpuStatus = latest.cpuStatus;
                perf.cpuPerfIndex = latest.cpuPerfIndex;
                perf.cpuLoadIndex = latest.cpuLoadIndex;
                perf.gpuStatus = latest.gpuStatus;
                perf.gpuPerfIndex = latest.gpuPerfIndex;
                perf.gpuLoadIndex = latest.gpuLoadIndex;
                perf.cpuFrameTime = latest.cpuFrameTime;
                perf.gpuFrameTime = latest.gpuFrameTime;
                perf.frameId = latest.frameId;
                perf.curTemperature = latest.curTemperature;
                // thermal fields are only provided from platform support level 200
                if ((perf.platformSupport = latest.platformSupport) >= 200) {
                    perf.thermalStatus = latest.thermalStatus;
                    perf.thermalTempBudget = latest.thermalTempBudget;
                } else {
                    // Below level 200 both thermal fields read -1, so a value left over from an
                    // earlier call cannot survive.
                    perf.thermalTempBudget = -1;
                    perf.thermalStatus = -1;
                }
                advice = judgement.advice;
                if (MAGTService.debugLog) {
                    Log.d("MAGTLoadingJudgement",
                            String.format("Call getWorkloadAdvice function: return %d", advice));
                }
                // The advice is reset after reading, so a second call with no new advice returns
                // -1.
                judgement.advice = -1;
            }
        }
        return advice;
    }

    /**
     * Initializes the MAGT data.
     *
     * @param context the application context.
     * @return the result of the initialization.
     */
    public static boolean initMAGTData(Context context) {
        return MAGTInitProvider.initMAGTData(context);
    }

    /**
     * Whether MAGT service is connected.
     *
     */
    public static boolean isServiceConnected() {
        return _impl.isServiceConnected();
    }

    /**
     * This is query service version function, which return the current service
     * version number.
     *
     * @return the cached service version, queried from the service when not
     * yet known.
     */
    public static MAGTVersion queryServiceVersionData() {
        if (ServiceVersion != null && ServiceVersion.major > 0) {
            return ServiceVersion;
        }

        // The SDK version code is sent with the query. An error code goes through FromCode like
        // any other value.
        ServiceVersion = MAGTVersion.FromCode(queryServiceVersion(MAGTVersion.SDKVersion.ToCode()));
        return ServiceVersion;
    }

    /**
     * This is query SDK version function, which return the current SDK version
     * number.
     *
     * @return the version of SDK.
     */
    public static MAGTVersion querySDKVersionData() {
        return MAGTVersion.SDKVersion;
    }

    /**
     * This is beginNamedSection function, which invoke begin only with name
     * String.
     * <p>
     * Note: often used when need begin and end in the whole scope.
     * </p>
     *
     * @param name the section name.
     */
    public static void beginNamedSection(String name) {
        // Each call creates a new section object, so repeated names do not share state.
        NamedSection section = new NamedSection(name);
        section.start();
        _stackSection.push(section);
    }

    /**
     * This is beginSection function, which invoke begin with registered id.
     * <p>
     * Note: often used when need begin and end under the same scope.
     * </p>
     *
     * @param nameId registered id through registerName.
     */
    public static void beginSection(int nameId) {
        if (!_registeredSection.containsKey(nameId)) {
            throw new IllegalArgumentException("No valid registered section nameId.");
        }
        NamedSection section = _registeredSection.get(nameId);
        if (section != null) {
            section.start();
            _stackSection.push(section);
        }
    }

    /**
     * This is endSection function, which invoke end in lifo.
     */
    public static void endSection() {
        if (!_stackSection.empty()) {
            _stackSection.pop().end();
        }
    }

    /**
     * This is registerName function, which register the name with an id.
     *
     * @param nameId the id to register.
     * @param name the section name.
     */
    public static void registerName(int nameId, String name) {
        if (!_registeredSection.containsKey(nameId)) {
            _registeredSection.put(nameId, new NamedSection(name));
        }
    }

    /**
     * This is unregisterName function, which clean the name registered with
     * the id.
     *
     * @param nameId registered id through registerName.
     */
    public static void unregisterName(int nameId) {
        _registeredSection.remove(nameId);
    }

    /**
     * This is setCounter function, which set the java name section with
     * registered id.
     *
     * @param nameId registered id through registerName.
     * @param value the value that to be set.
     */
    public static void setCounter(int nameId, long value) {
        if (!_registeredSection.containsKey(nameId)) {
            throw new IllegalArgumentException("No valid registered section nameId.");
        }
        NamedSection section = _registeredSection.get(nameId);

        if (section != null) {
            section.setValue(value);
        }
    }

    /**
     * This is setNamedCounter function, which set the java name section with
     * String.
     * <p>
     * Note: Set the name section with the long value of unregistered name.
     * </p>
     *
     * @param name the name that to be set for tracing.
     * @param value the value that to be set.
     */
    public static void setNamedCounter(String name, long value) {
        NamedSection section = new NamedSection(name);
        section.setValue(value);
    }

}
