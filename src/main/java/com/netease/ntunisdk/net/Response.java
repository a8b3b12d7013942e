package com.netease.ntunisdk.net;

import java.util.Map;

/**
 * What HttpConnectApi got back: an HTTP status or a negative HttpErrorCode, the body text and the
 * response headers.
 */
public class Response {
    /**
     * A negative value is an HttpErrorCode, not an HTTP status, so check the sign first.
     */
    private int code;
    private String rawData;
    /**
     * Null until setHeads is called.
     */
    private Map<String, String> heads;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public void setHeads(Map<String, String> heads) {
        this.heads = heads;
    }

    /**
     * Called by HttpConnectApi once the body is read; subclasses turn the raw data into their own
     * form.
     */
    public void parseRawData() {
    }
}
