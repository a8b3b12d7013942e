/*
 * A Callable base that carries a Situation and a ProtocolInfo, which ProtocolExecutor reads after
 * call() returns to build its result.
 */
package com.netease.ntunisdk.external.protocol.tasks;

import com.netease.ntunisdk.external.protocol.Situation;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;

import java.util.concurrent.Callable;

public abstract class ProtocolCallable<V> implements Callable<V> {

    public Situation mSituation;
    public ProtocolInfo mProtocolInfo;
}
