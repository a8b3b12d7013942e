/*
 * Abstract base that carries what one HTTP call needs: URL, host, method, body, headers, params,
 * timeouts and the NetResponseHandler that receives the result. NetProxy passes it to
 * NetCenter.excute and then back to handle, which does nothing here, so subclasses such as
 * NetStringRequest override handle to read the response and call the stored handler. The fields
 * are plain mutable state behind getters and setters, with no synchronization.
 */
package com.netease.ntunisdk.httpdns.net;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求基类
 */
public abstract class NetRequest implements NetResquestImpl {

    private static final String TAG = "NOne_Request";
    private String mUrl;
    private String mHost;
    /**
     * Both constructors overwrite this, so "GET" never survives construction, and a null argument
     * leaves the method null.
     */
    private String mMethod ="GET";
    private String mBody;
    /**
     * Connection and read timeouts, both 5000 ms unless a setter changes them; neither constructor
     * takes them.
     */
    private int mConnectTimeOut =5000;//毫秒
    private int mReadTimeOut = 5000;
    private Map<String, Object> mParams;
    /**
     * Both default to the string "-1"; this class only stores and returns them, with no parsing or
     * checks.
     */
    private String mStart = "-1";
    private String mEnd = "-1";
    private HashMap<String, Object> mHeaderMap;
    /**
     * Stays null until setmNetResponseHandler is called; NetStringRequest calls it when a response
     * arrives.
     */
    private NetResponseHandler mNetResponseHandler = null;

    /**
     * Leaves the header map and params null and keeps the default timeouts.
     */
    public NetRequest(String url, String host, String method, String body) {
        this.mUrl = url;
        this.mHost = host;
        this.mMethod = method;
        this.mBody = body;
    }

    /**
     * The header map is kept by reference, so later changes the caller makes to it are seen by
     * this request.
     */
    public NetRequest(String url, String host, String method, HashMap<String,Object> headerMap, String body){
        this.mUrl = url;
        this.mHost = host;
        this.mMethod = method;
        this.mHeaderMap = headerMap;
        this.mBody = body;
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public String getmHost() {
        return mHost;
    }

    public void setmHost(String mHost) {
        this.mHost = mHost;
    }

    public String getmMethod() {
        return mMethod;
    }

    public void setmMethod(String mMethod) {
        this.mMethod = mMethod;
    }

    public String getmBody() {
        return mBody;
    }

    public void setmBody(String mBody) {
        this.mBody = mBody;
    }

    public int getmConnectTimeOut() {
        return mConnectTimeOut;
    }

    public void setmConnectTimeOut(int mConnectTimeOut) {
        this.mConnectTimeOut = mConnectTimeOut;
    }

    public int getmReadTimeOut() {
        return mReadTimeOut;
    }

    public void setmReadTimeOut(int mReadTimeOut) {
        this.mReadTimeOut = mReadTimeOut;
    }

    public Map<String, Object> getmParams() {
        return mParams;
    }

    public void setmParams(Map<String, Object> mParams) {
        this.mParams = mParams;
    }

    public String getmStart() {
        return mStart;
    }

    public void setmStart(String start) {
        this.mStart = start;
    }

    public String getmEnd() {
        return mEnd;
    }

    public void setmEnd(String end) {
        this.mEnd = end;
    }

    public HashMap<String, Object> getmHeaderMap() {
        return mHeaderMap;
    }

    public void setmHeaderMap(HashMap<String, Object> mHeaderMap) {
        this.mHeaderMap = mHeaderMap;
    }

    public NetResponseHandler getmNetResponseHandler() {
        return mNetResponseHandler;
    }

    public void setmNetResponseHandler(NetResponseHandler mNetResponseHandler) {
        this.mNetResponseHandler = mNetResponseHandler;
    }

    /**
     * A no-op, so a subclass that does not override it drops its response.
     */
    @Override
    public void handle(NetResponse response) {

    }

    @Override
    public String toString() {
        // Body, timeouts, start, end and handler are left out; headers and params are added only
        // when non-null.
        String res = "NetRequest";
        res = res +" mUrl="+mUrl+", mHost="+mHost+", mMethod="+mMethod;
        if(mHeaderMap!=null)
            res = res + ", mHeaderMap=" + mHeaderMap.toString();
        if(mParams!=null)
            res = res + ", mParams=" + mParams.toString();
        return res;
    }
}
