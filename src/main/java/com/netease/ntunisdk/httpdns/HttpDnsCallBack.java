package com.netease.ntunisdk.httpdns;

import org.json.JSONObject;

/**
 * Receives the outcome of one httpdns() request: a code from Code and the result JSON.
 */
public interface HttpDnsCallBack {
    void onResult(int code, JSONObject result);
}
