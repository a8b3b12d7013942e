/* Stand-in for the UniSDK framework (not available here): the module init callback. */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
