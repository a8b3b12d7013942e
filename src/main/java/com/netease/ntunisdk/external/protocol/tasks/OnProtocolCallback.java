/*
 * Receives the ProtocolResult that ProtocolExecutor delivers once a task ends.
 */
package com.netease.ntunisdk.external.protocol.tasks;

public interface OnProtocolCallback {
    void onFinish(ProtocolResult result);
}
