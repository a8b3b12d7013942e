/*
 * Bundles a task's outcome code with the Situation and ProtocolInfo it ended with, as handed to
 * OnProtocolCallback.onFinish.
 */
package com.netease.ntunisdk.external.protocol.tasks;

import com.netease.ntunisdk.external.protocol.Situation;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;

public class ProtocolResult {

    /*
     * Unknown fail
     */
    public static final int RESULT_UNKNOWN = -1;

    /*
     * Result OK
     */
    public static final int RESULT_SHOW = 101;

    /*
     * Retry show activity
     */
    public static final int RESULT_RETRY = 100;

    /*
     * Result ok, and don't show activity
     */
    public static final int RESULT_RESULT_NO_NEED_SHOW = 102;

    /**
     * One of the RESULT_ constants, or whatever integer the task's call() returned, since
     * ProtocolExecutor passes that value through unchecked.
     */
    public int result;
    public Situation mSituation;
    public ProtocolInfo mProtocolInfo;

    public ProtocolResult(Situation st, int result, ProtocolInfo protocolInfo) {
        this.result = result;
        this.mSituation = st;
        this.mProtocolInfo = protocolInfo;
    }
}
