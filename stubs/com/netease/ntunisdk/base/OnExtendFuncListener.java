/* Stand-in for the UniSDK framework (not available here): the game's listener for extendFunc replies. */
package com.netease.ntunisdk.base;

public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
