package com.mediatek.magt;

import android.content.Context;
import android.view.Display;

import com.mediatek.magt.bridge.NamedSection;

import java.util.HashMap;
import java.util.Stack;

/**
 * MAGT Service Java API entry
 */
public final class MAGTServiceAPIEx {

    private static final String TAG = "MAGTServiceAPIEx";

    /**
     * These shared scratch buffers are reused by the Raw methods without locking. Concurrent Raw
     * calls therefore overwrite each other's data.
     */
    private static final GameConfig[] tempConfig = new GameConfig[100];
    private static final ThreadLoad[] tempThreads = new ThreadLoad[100];
    private static final PerfReport tempReport = new PerfReport();
    /**
     * Holds only 5 thread-load entries, so getPerfReportRaw relies on loadCount staying within
     * that size.
     */
    private static final SystemIndex[] tempThreadLoads = new SystemIndex[5];
    private static final SystemIndex tempIndex = new SystemIndex();
    /**
     * These hold 100 entries each, which bounds indexCount and count in the Raw calls that use
     * them.
     */
    private static final SystemIndex[] tempIndices = new SystemIndex[100];
    private static final SystemIndex64[] tempIndices64 = new SystemIndex64[100];
    private static final BoostRequest tempRequest = new BoostRequest();
    private static final HashMap<Integer, NamedSection> _registeredSection = new HashMap<>();
    /**
     * These maps and stacks are separate from the ones in MAGTServiceAPI. Ids and sections
     * registered through one class are not visible through the other.
     */
    private static final Stack<NamedSection> _stackSection = new Stack<>();

    /**
     * The field is final and initialised here, so the null checks in the Raw methods never take
     * the -6 path while this initialiser stays.
     */
    private static final MAGTDataExchange _dex = new MAGTDataExchange();

    /**
     * Returns 0 when there is no display or when reading the rate throws. Callers should treat 0
     * as unknown.
     */
    public static float getDefaultDisplayRefreshRate(){
        float rate = 0;
        try {
            Display display = DisplayProvider.instance.display;
            if(display!=null){
                rate = display.getRefreshRate();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return rate;
    }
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
        byte[] license
    ) {
        return MAGTServiceAPI.init(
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
        return MAGTServiceAPI.stopService(contextId);
    }

    /**
     * This is service restart function, which would restart the exist service
     * and control model.
     *
     * @param contextId The context descriptor to check readiness.
     * @return 0 on success. Otherwise return error code.
     */
    public static int startService(int contextId) {
        return MAGTServiceAPI.startService(contextId);
    }

    /**
     * This is service shutdown function, which would shutdown the whole service
     * and the control model. It would help to do release of resources.
     *
     * @param contextId The context descriptor to check readiness.
     *
     */
    public static void release(int contextId) {
        MAGTServiceAPI.release(contextId);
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
        return MAGTServiceAPI.boostCPU(contextId, mode, value);
    }

    /**
     * This is CPU frequency query tool, which performs system request for a
     * basic correct CPU hint.
     *
     * @param request the workload request data which would be used to boost
     * CPU frequency.
     * @return 0 or positive for success. Otherwise return error code.
     */
    public static int queryBoostCPU(BoostRequest request) {
        return MAGTServiceAPI.queryBoostCPU(request);
    }

    /**
     * This is query CPU boost tool, which would give you a hint to master CPU
     * with specific boost tools.
     *
     * @param request int array which is BoostRequest array type, and which
     * would be used to get the suggested CPU frequency .
     *
     * @return 0 or positive for success. -6 when the data exchange is missing.
     * Otherwise return error code.
     */
    public static int queryBoostCPURaw(int[] request) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        BoostRequest data = tempRequest;
        int result = MAGTServiceAPI.queryBoostCPU(data);
        // When the service reports failure, nothing is exported, and request keeps its previous
        // contents.
        if (result < 0) {
            return result;
        }

        int procCount = dex.ExportData(data, 5, request, 0, 1);
        // An export error takes precedence over the service result. Otherwise the service result
        // is returned, not the exported count.
        if (procCount < 0) {
            return procCount;
        }

        return result;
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
        return MAGTServiceAPI.boostGPU(contextId, mode, value);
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
        return MAGTServiceAPI.dynaBoostGPU(contextId, mode, value);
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
        return MAGTServiceAPI.predictWorkload(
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
        return MAGTServiceAPI.queryBoostGPU(gpuRequest);
    }

    /**
     * This is GPU frequency query tool, which performs system request for a
     * basic correct GPU hint.
     *
     * @param request int array which is BoostRequest array type, and which
     * would be used to get the suggested GPU frequency .
     *
     * @return 0 or positive for success. -6 when the data exchange is missing.
     * Otherwise return error code.
     */
    public static int queryBoostGPURaw(int[] request) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        BoostRequest data = tempRequest;
        int result = MAGTServiceAPI.queryBoostGPU(data);
        if (result < 0) {
            return result;
        }

        int procCount = dex.ExportData(data, 5, request, 0, 1);
        if (procCount < 0) {
            return procCount;
        }

        return result;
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
        return MAGTServiceAPI.setOption(limit, extra);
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
        return MAGTServiceAPI.getOption(limit);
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
        return MAGTServiceAPI.querySystemIndex(contextId, connectionId, buffer);
    }

    /**
     * This is query system index function, which could return the system
     * tracing index requested.
     *
     * @param contextId the MAGT context id.
     * @param connectionId the MAGT connection id.
     * @param buffer int array to write out the index.
     * @return the index value specified index requested.. otherwise return
     * error code. See 'constants' header for details.
     *
     */
    public static int querySystemIndexRaw(int contextId, int connectionId, int[] buffer) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        SystemIndex data = tempIndex;
        int result = MAGTServiceAPI.querySystemIndex(contextId, connectionId, data);

        if (result < 0) {
            return result;
        }

        int procCount = dex.ExportData(data, 1, buffer, 0, 1);
        if (procCount < 0) {
            return procCount;
        }

        return result;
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
        return MAGTServiceAPI.querySystemIndices(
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
     * @param buffer int array to write out the indexes.
     * @param indexCount the total count of indexes.
     * @return 0 when the system have not a valid response but index buffer is
     * filled with default values, otherwise there is a valid response and
     * return positive. otherwise return error code. See 'constants' header for
     * details.
     *
     */
    public static int querySystemIndicesRaw(
            int contextId,
            int connectionId,
            int[] buffer,
            int indexCount) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        SystemIndex[] data = tempIndices;
        int result = MAGTServiceAPI.querySystemIndices(contextId, connectionId, data, indexCount);

        if (result < 0) {
            return result;
        }

        // This export runs even when result is 0. Per the contract above, the buffer then carries
        // default values.
        int procCount = dex.ExportData(data, 6, buffer, 0, indexCount);
        if (procCount < 0) {
            return procCount;
        }

        return result;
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
        return MAGTServiceAPI.querySystemIndices64(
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
     * @param buffer long array to write out the indexes.
     * @param indexCount the total count of indexes.
     * @return 0 when the system have not a valid response but index buffer is
     * filled with default values, otherwise there is a valid response and
     * return positive. otherwise return error code. See 'constants' header for
     * details.
     *
     */
    public static int querySystemIndices64Raw(
            int contextId,
            int connectionId,
            long[] buffer,
            int indexCount) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        SystemIndex64[] data = tempIndices64;
        int result = MAGTServiceAPI.querySystemIndices64(contextId, connectionId, data, indexCount);

        if (result < 0) {
            return result;
        }

        int procCount = dex.ExportData64(data, 11, buffer, 0, indexCount);
        if (procCount < 0) {
            return procCount;
        }

        return result;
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
        return MAGTServiceAPI.queryServiceVersion(drvContext);
    }

    /**
     * This is query service version function, which return the current service
     * version number.
     *
     * @return the cached service version, queried from the service when not
     * yet known.
     */
    public static MAGTVersion queryServiceVersionData() {
        return MAGTServiceAPI.queryServiceVersionData();
    }

    /**
     * This is query SDK version function, which return the current SDK version
     * number.
     *
     * @return the version code of SDK.
     */
    public static int querySDKVersionCode() {
        return querySDKVersionData().ToCode();
    }

    /**
     * This is query SDK version function, which return the current SDK version
     * number.
     *
     * @return the version of SDK.
     */
    public static MAGTVersion querySDKVersionData() {
        return MAGTServiceAPI.querySDKVersionData();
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
        return MAGTServiceAPI.registerCriticalThreads(
                threadLoad,
                count);
    }

    /**
     * This is thread registration function, which will register the thread
     * handle for analyzing.
     *
     * @param threadLoad int array which is ThreadLoad array type, and which
     * would be registered for analyzing.
     * @param count the total number of threadLoad
     * @return 0 for success, -6 when the data exchange is missing, -2 when
     * the data could not be set up, otherwise return error number.
     */
    public static int registerCriticalThreadsRaw(int[] threadLoad, int count) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        ThreadLoad[] data = tempThreads;
        int procCount = dex.SetupObject(data, 8, threadLoad, 0, count);

        // A count of zero or less from setup, including a count argument of 0, is reported as -2,
        // and the service is not called.
        if (procCount <= 0) {
            return -2;
        }

        // count from the caller is passed on, not procCount. The two are expected to match.
        return MAGTServiceAPI.registerCriticalThreads(data, count);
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
        return MAGTServiceAPI.unregisterCriticalThreads(
                threadIds,
                count);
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
        return MAGTServiceAPI.sendConfigData(contextId, data);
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
        return MAGTServiceAPI.initGameConfig(
                config,
                count);
    }

    /**
     * This is game configuration initialization function, which will set the
     * configuration of game settings and state.
     *
     * @param config int array which is GameConfig array type, and which would
     * be registered.
     * @param count number of records in config.
     * @return 0 for success, -6 when the data exchange is missing, -2 when
     * the data could not be set up, otherwise return error number.
     */
    public static int initGameConfigRaw(int[] config, int count) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        GameConfig[] data = tempConfig;
        int procCount = dex.SetupObject(data, 7, config, 0, count);

        // Zero or negative from setup is mapped to -2, and the service is not called.
        if (procCount <= 0) {
            return -2;
        }

        return MAGTServiceAPI.initGameConfig(data, count);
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
        return MAGTServiceAPI.updateGameConfig(config, count);
    }

    /**
     * This is game configuration update function, which would update the
     * configuration of game settings and state.
     *
     * @param config int array which is GameConfig array type, and which would
     * be registered.
     * @param count number of records in config.
     * @return 0 for success, -6 when the data exchange is missing, -2 when
     * the data could not be set up, otherwise return error number.
     */
    public static int updateGameConfigRaw(int[] config, int count) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        GameConfig[] data = tempConfig;
        int procCount = dex.SetupObject(data, 7, config, 0, count);

        if (procCount <= 0) {
            return -2;
        }

        return MAGTServiceAPI.updateGameConfig(data, count);
    }

    /**
     * This is trigger the debug mode.
     *
     * @param mode debug mode value to change.
     * @return 0 for success. otherwise return error number. See 'constants'
     * header for details.
     */
    public static int setDebugMode(int mode) {
        return MAGTServiceAPI.setDebugMode(mode);
    }

    /**
     * This is set target FPS function.
     *
     * @param contextId the MAGT context id.
     * @param fps the target FPS.
     * @return 0 for success. otherwise return error number.
     */
    public static int setTargetFPS(int contextId, int fps) {
        return MAGTServiceAPI.setTargetFPS(contextId, fps);
    }

    /**
     * This is set foreground function.
     *
     * @param foreground the foreground state.
     */
    public static void setForeground(int foreground) {
        MAGTServiceAPI.setForeground(foreground);
    }

    /**
     * This is get perf report function, which will keep fetching performance
     * info and fill in the information of perfReport structure for analyzing.
     *
     * @param perfReport the perf report to fill in.
     * @param loadValues the array of SystemIndex struct.
     * @param loadCount the SystemIndex array count.
     * @return 0 or positive for success, otherwise return error number. See
     * 'constants' header for details.
     */
    public static int getPerfReport(PerfReport perfReport, SystemIndex[] loadValues, int loadCount) {
        return MAGTServiceAPI.getPerfReport(perfReport, loadValues, loadCount);
    }

    /**
     * This is get perf report function, which will keep fetching performance
     * info and export it into int arrays.
     *
     * @param perfReport int array to write out the perf report.
     * @param loadValues int array to write out the thread load indexes.
     * @param loadCount the count of thread load indexes.
     * @return 0 or positive for success, -6 when the data exchange is missing,
     * otherwise return error number.
     */
    public static int getPerfReportRaw(int[] perfReport, int[] loadValues, int loadCount) {
        MAGTDataExchange dex = _dex;
        if (dex == null) {
            return -6;
        }

        PerfReport data = tempReport;
        SystemIndex[] indexes = tempThreadLoads;
        // tempThreadLoads holds 5 entries, and loadCount is passed through without being clamped.
        int result = MAGTServiceAPI.getPerfReport(data, indexes, loadCount);

        if (result < 0) {
            return result;
        }

        int procCount = dex.ExportData(data, 4, perfReport, 0, 1);
        if (procCount < 0) {
            return procCount;
        }

        // If this export fails, perfReport has already been written, so the caller gets an error
        // code with partial output.
        procCount = dex.ExportData(indexes, 6, loadValues, 0, loadCount);
        if (procCount < 0) {
            return procCount;
        }
        return result;
    }

    /**
     * Initializes the MAGT data.
     *
     * @param context the application context.
     * @return the result of the initialization.
     */
    public static boolean initMAGTData(Context context) {
        return MAGTServiceAPI.initMAGTData(context);
    }

    /**
     * Whether MAGT service is connected.
     *
     */
    public static boolean isServiceConnected() {
        return MAGTServiceAPI.isServiceConnected();
    }

    /**
     * This is synchronize rendering frame ID function, which synchronize the
     * MAGT current frame ID.
     *
     * @param frameID the current rendering frame ID.
     */
    public static void syncRenderingFrameId(int frameID) {
        MAGTServiceAPI.syncRenderingFrameId(frameID);
    }

    /**
     * This is system process ID function, which return the system process id.
     *
     * @return system process id.
     */
    public static int getProcessId() {
        return MAGTServiceAPI.getProcessId();
    }

    /**
     * This is system thread ID function, which return the current calling
     * systems tid.
     *
     * @return system thread ID.
     */
    public static int getThreadId() {
        return MAGTServiceAPI.getThreadId();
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
