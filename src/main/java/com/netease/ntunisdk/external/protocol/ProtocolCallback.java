/*
 * Receives an open event and a finish result passed as an int code.
 */
package com.netease.ntunisdk.external.protocol;

public interface ProtocolCallback {
    int CONFIRM = 0;
    int ACCEPT = 1;
    int REJECT = 2;
    int NOT_NEED_SHOW = 3;

    void onOpen();
    void onFinish(int code);
}
