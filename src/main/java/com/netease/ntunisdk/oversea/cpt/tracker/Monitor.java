/*
 * Collects trace events through one process-wide instance, logs each event's JSON at debug level
 * and hands it to a single registered callback. Callers get the instance with getInstance and
 * register a callback with addTraceCallback. They then report either a prepared TraceData through
 * trace or a server call through traceServerAPi, which measures the call's duration and builds the
 * event itself.
 */
package com.netease.ntunisdk.oversea.cpt.tracker;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class Monitor {

    private static final String TAG = "SdkOverseaChildProtection";

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CANCEL = 1;
    public static final int STATUS_FAILED = 10;

    private static Monitor sInstance = null;
    private Monitor() {
    }

    public static Monitor getInstance() {
        if (sInstance == null) {
            synchronized (Monitor.class) {
                if (sInstance == null) {
                    sInstance = new Monitor();
                }
            }
        }
        return sInstance;
    }

    public void init() {

    }

    /**
     * Only one callback is held: a later addTraceCallback replaces the earlier one, and with none
     * set trace only logs.
     */
    private Callback mCallback;

    public Monitor addTraceCallback(Callback callback) {
        this.mCallback = callback;
        return this;
    }

    public void trace(TraceData data) {
        if (data == null) {
            return;
        }
        UniSdkUtils.d(TAG, "trace:" + data.toJson());
        if (mCallback != null) {
            mCallback.onTrace(data.name, data.toJson());
        }
    }

    public void traceServerAPi(String method,int status, int rawCode,
                               String url, String httpdnsReqIp, String ipFrom,
                               boolean httpdns, long startTime) {
        // Holds the elapsed duration in milliseconds, not an end time; for a startTime taken 350
        // ms earlier it is 350.
        long endTime = System.currentTimeMillis() - startTime;
        trace(new TraceData.ServerApiData(rawCode)
                .addEventData(method, status, url, httpdnsReqIp, ipFrom, httpdns, endTime));
    }

    public interface Callback {

        void onTrace(String event, JSONObject json);

    }

}
