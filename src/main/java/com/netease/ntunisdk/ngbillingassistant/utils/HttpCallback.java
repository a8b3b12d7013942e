/*
 * Base for callbacks given to HttpUtil.post, which fills throwable or responseCode before calling
 * processResult.
 */
package com.netease.ntunisdk.ngbillingassistant.utils;

public abstract class HttpCallback {
    public abstract void processResult(String data, String transParam);

    public Throwable throwable = null;
    public int responseCode = -1;
}
