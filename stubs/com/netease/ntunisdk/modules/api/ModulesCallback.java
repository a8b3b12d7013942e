/* Stand-in for the UniSDK modules API (not available here): how a module answers a caller. */
package com.netease.ntunisdk.modules.api;

public interface ModulesCallback {
    void extendFuncCallback(String channel, String methodId, String result);
}
