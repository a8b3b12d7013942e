package com.netease.ntunisdk.base.utils;

/**
 * Receives the result of an HTTPQueue item on the queue's worker thread.
 */
public abstract class HTTPCallbackExt {
    /**
     * HTTPQueue ignores the return value; result may be null when the request failed.
     */
    public abstract boolean processResult(String result, String transParam);

    /**
     * Set before processResult when the request failed; stays null on success.
     */
    public Throwable throwable = null;
    /**
     * Remains -1 when no HTTP response code was read.
     */
    public int responseCode = -1;
}
