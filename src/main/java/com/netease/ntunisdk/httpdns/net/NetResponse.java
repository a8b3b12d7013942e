package com.netease.ntunisdk.httpdns.net;

import java.io.InputStream;

/**
 * Raw result of NetCenter: the status code, the request it answers and the open body stream.
 */
public class NetResponse {

    private int mStatusCode;
    private NetRequest mRequest;
    /**
     * This class never reads or closes the stream.
     */
    private InputStream mInputStream;

    public NetResponse(int statusCode, NetRequest request, InputStream inputStream) {
        this.mStatusCode = statusCode;
        this.mRequest = request;
        this.mInputStream = inputStream;
    }

    public int getmStatusCode() {
        return mStatusCode;
    }

    public NetRequest getmRequest() {
        return mRequest;
    }

    public InputStream getmInputStream() {
        return mInputStream;
    }
}
