package com.netease.androidcrashhandler.net;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A request that NetCenter runs: url, method, timeouts, key=value params and headers. A subclass
 * writes extra body bytes in onInterruptHandle.
 */
public class NetRequest {
	private String mUrl;
	/**
	 * The constructor replaces this default with its method argument, even when that argument is
	 * null.
	 */
	private String mMethod = "GET";
	/**
	 * Connect and read timeouts in milliseconds.
	 */
	private int mConnectTimeOut = 5000;
	private int mReadTimeOut = 5000;
	private Map<String, Object> mParams;
	private HashMap<String, Object> mHeaderMap;

	/**
	 * The given maps are kept as they are, so later changes by the caller show in the request.
	 * Both timeouts stay at 5000 ms.
	 */
	public NetRequest(String url, String method, Map<String, Object> params, HashMap<String, Object> headerMap) {
		this.mUrl = url;
		this.mMethod = method;
		this.mParams = params;
		this.mHeaderMap = headerMap;
	}

	public String getmUrl() {
		return mUrl;
	}

	public String getmMethod() {
		return mMethod;
	}

	public int getmConnectTimeOut() {
		return mConnectTimeOut;
	}

	public int getmReadTimeOut() {
		return mReadTimeOut;
	}

	public Map<String, Object> getmParams() {
		return mParams;
	}

	public HashMap<String, Object> getmHeaderMap() {
		return mHeaderMap;
	}

	/**
	 * Called by NetCenter with the open body stream of a POST; writes nothing here.
	 */
	public void onInterruptHandle(String key, OutputStream outStream) throws IOException {

	}
}
