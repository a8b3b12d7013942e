/*
 * Receives the single outcome of an OpenChat call: a response string or a failure code.
 */
package com.netease.ntunisdk.openchat;

public interface OpenChatCallback {
    void onFailed(int code, String message);

    void onSuccess(String response);
}
