/*
 * Callback contract: implementers receive the Response once an HTTP request ends.
 */
package com.netease.ntunisdk.net;

public interface ConnectCallback {
    /**
     * HTTP请求结束
     */
    void onFinish(Response response);
}
