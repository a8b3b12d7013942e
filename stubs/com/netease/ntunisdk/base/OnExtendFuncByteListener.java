/* Stand-in for the UniSDK framework (not available here): the game's listener for extendFunc replies that carry bytes. */
package com.netease.ntunisdk.base;

public interface OnExtendFuncByteListener {
    void onExtendFuncByteCall(String json, byte[] bytes, int length);
}
