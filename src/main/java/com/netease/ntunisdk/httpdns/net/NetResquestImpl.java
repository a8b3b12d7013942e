package com.netease.ntunisdk.httpdns.net;

/**
 * A request that reads its own response.
 */
public interface NetResquestImpl {
    /**
     * The implementer reads the body from the response's stream itself.
     */
    void handle(NetResponse response);
}
