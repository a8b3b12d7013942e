package com.netease.ntunisdk.net;

import java.io.DataOutputStream;
import java.util.HashMap;

/**
 * One request for HttpConnectApi: method, url, headers and body. Subclasses give the body and may
 * write bytes before and after it (multipart uploads).
 */
public abstract class Request {
    private final String httpMethod;
    private final String url;
    /**
     * Never null; subclasses put their headers here from getHeaders().
     */
    protected HashMap<String, String> headers = new HashMap<>();

    public Request(String httpMethod, String url) {
        this.httpMethod = httpMethod;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    /**
     * The live map, not a copy; changes made through it reach the request.
     */
    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Null sends no body at all.
     */
    public abstract byte[] getBodyJSON();

    /**
     * Empty by default; a multipart subclass writes the part header before the body here.
     */
    public void writeDataHeader(DataOutputStream output) {
    }

    /**
     * Empty by default; written after the body, e.g. a closing boundary.
     */
    public void writeDataTail(DataOutputStream output) {
    }
}
