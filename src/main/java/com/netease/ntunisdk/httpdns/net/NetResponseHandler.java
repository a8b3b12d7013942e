package com.netease.ntunisdk.httpdns.net;

/**
 * Gets the status code and the body text of a finished NetRequest (null body on failure).
 */
public interface NetResponseHandler {
    /**
     * info is null when the request failed, so check it before parsing.
     */
    void onHandle(int code, String info);
}
