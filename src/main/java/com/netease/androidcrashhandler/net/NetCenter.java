/*
 * Sends a NetRequest over HttpURLConnection and wraps the outcome in a NetResponse, returning null
 * whenever the request is missing or anything throws. excute routes by URL prefix to excuteHttps
 * or excuteHttp. Both join the request params into a key=value&key=value string, append it to the
 * URL for GET or write it as a UTF-8 body for POST, then let the request write further bytes to
 * the raw output stream through onInterruptHandle. The HTTPS path can also rewrite the URL from
 * InitProxy settings and, for POST, reads a body only on status 200. Exceptions are logged and
 * swallowed.
 */
package com.netease.androidcrashhandler.net;

import android.text.TextUtils;

import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.LogUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class NetCenter {
	private final static String TAG = "Net";
	private static final String MULTIPART_FORMDATA = "multipart/form-data";

	/**
	 * 网络请求执行
	 * @param pRequest
	 * @return
	 */
	public static NetResponse excute(NetRequest pRequest) {
		LogUtils.i("trace", "NetCenter [excute]");
		NetResponse respone = null;
		if (pRequest == null) {
			LogUtils.i("trace", "NetCenter [excute] request error");
			return respone;
		}

		String oriUrl = pRequest.getmUrl();
		LogUtils.i("trace", "NetCenter [excute] oriUrl=" + oriUrl);
		if (TextUtils.isEmpty(oriUrl)) {
			LogUtils.i("trace", "NetCenter [excute] oriUrl error");
			return respone;
		}

		if (oriUrl.startsWith("https")) {
			// https请求
			LogUtils.i("trace", "NetCenter [excute] excuteHttps");
			respone = excuteHttps(pRequest);

		} else if (oriUrl.startsWith("http")) {
			// http请求
			LogUtils.i("trace", "NetCenter [excute] excuteHttp");
			respone = excuteHttp(pRequest);

		}

		return respone;
	}

	/**
	 * http网络请求执行
	 * @param pRequest
	 * @return
	 */
	public static NetResponse excuteHttp(NetRequest pRequest) {
		// Unlike excute, an empty URL or method here is only logged; an empty URL then fails in
		// new URL(...) and the catch below returns null.
		LogUtils.i("trace", "NetCenter [excuteHttp]");
		NetResponse respone = null;
		if (pRequest == null) {
			LogUtils.i("trace", "NetCenter [excuteHttp] request error");
			return respone;
		}

		String oriUrl = pRequest.getmUrl();
		String method = pRequest.getmMethod();
		int connectTimeOut = pRequest.getmConnectTimeOut();
		int readTimeOut = pRequest.getmReadTimeOut();

		Map<String, Object> mParam = pRequest.getmParams();
		LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl=" + oriUrl + ", method=" + method + ", connectTimeOut=" + connectTimeOut + ", readTimeOut=" + readTimeOut);

		if (TextUtils.isEmpty(oriUrl)) {
			LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl error");
		}

		if (TextUtils.isEmpty(method)) {
			LogUtils.i("trace", "NetCenter [excuteHttp] method error");
		}

		// Params are joined in map iteration order using each value's toString, with no URL
		// encoding; for example {a=1, b=x} becomes a=1&b=x.
		StringBuilder paramBuilder = new StringBuilder();
		if (mParam != null && mParam.size() > 0) {
			LogUtils.i("trace", "NetCenter [excuteHttp] mParam=" + mParam.toString());
			Iterator<Map.Entry<String, Object>> entries = mParam.entrySet().iterator(); 
			while (entries.hasNext()) { 
				Map.Entry<String, Object> entry = entries.next(); 
				if (paramBuilder.length() > 0) {
					paramBuilder.append("&");
				}
				paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
			// get需要拼接url
			if ("GET".equalsIgnoreCase(method) && paramBuilder.length() > 0) {
				if (oriUrl.endsWith("?")) {
					oriUrl = oriUrl + paramBuilder.toString();;
				} else if (oriUrl.contains("?")) {
					oriUrl = oriUrl + "&" + paramBuilder.toString();;
				} else {
					oriUrl = oriUrl + "?" + paramBuilder.toString();;
				}
			}
		}

		try {
			URL httpUrl = new URL(oriUrl);
			// Every setup step below can throw; an unsupported method string, for instance, makes
			// setRequestMethod throw ProtocolException, which the IOException handler catches, so
			// the result is null.
			HttpURLConnection mHttpConn = (HttpURLConnection) httpUrl.openConnection();

			// 设置连接超时
			mHttpConn.setConnectTimeout(connectTimeOut);
			//设置读取超时
			mHttpConn.setReadTimeout(readTimeOut);

			// Output
			mHttpConn.setDoInput(true);
			mHttpConn.setDoOutput(true);
			// Post请求不能使用缓存
			mHttpConn.setUseCaches(false);
			// 设定请求的方法
			mHttpConn.setRequestMethod(method);

			mHttpConn.setRequestProperty("Connection", "keep-alive");
			// Every plain HTTP request gets this multipart Content-Type with a fixed boundary; a
			// Content-Type entry in the request's header map, applied next, replaces it.
			mHttpConn.setRequestProperty("Content-Type", MULTIPART_FORMDATA + "; boundary=" + "--------------------------THISISMULTIPARTBOUNDARY");
			// add headers
			HashMap<String, Object> headerMap = pRequest.getmHeaderMap();
			if (headerMap != null && headerMap.size() > 0) {
				Iterator<Map.Entry<String, Object>> entries = headerMap.entrySet().iterator(); 
				while (entries.hasNext()) { 
					Map.Entry<String, Object> entry = entries.next(); 
					// Header values must be Strings; any other type throws ClassCastException at
					// this cast, which the generic handler catches, returning null.
					LogUtils.i("trace", "NetCenter [excuteHttp] entry.getKey()=" + entry.getKey() + ", entry.getValue()=" + (String)entry.getValue());
					mHttpConn.setRequestProperty(entry.getKey(), (String)entry.getValue());
				}
			}
			LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl error11");
			mHttpConn.connect();
			LogUtils.i("trace", "NetCenter [excuteHttp] oriUrl error22");

			// add post
			LogUtils.i("trace", "NetCenter [excuteHttp] method=" + method);
			if ("POST".equalsIgnoreCase(method)) {
				LogUtils.i("trace", "NetCenter [excuteHttp] post");
				OutputStream outStream = mHttpConn.getOutputStream();

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));

				writer.write(paramBuilder.toString());
				writer.flush();
				// The writer is flushed at this point, so the parameters reach outStream before
				// any bytes written directly to it by onInterruptHandle.
				pRequest.onInterruptHandle("", outStream);

				writer.flush();
				// Closing the writer also closes outStream beneath it.
				writer.close();
				outStream.close();
			} else {
				// 非POST请求使用GET
				mHttpConn.setRequestMethod("GET");
			}

			// HttpURLConnection.getInputStream throws IOException when the status is 400 or
			// higher, so on this path error statuses end in the catch with a null result rather
			// than a NetResponse.
			if ("POST".equalsIgnoreCase(method)) {
				// getResponseCode才真正返回
				respone = new NetResponse(mHttpConn.getResponseCode(), pRequest, mHttpConn.getInputStream());
				mHttpConn.getResponseMessage();
				
			} else {
				// 直接使用getInputStream就会返回
				respone = new NetResponse(mHttpConn.getResponseCode(), pRequest, mHttpConn.getInputStream());
			}

		} catch (MalformedURLException e) {
			// Each failure yields null, so the caller cannot tell a bad URL from a network error.
			LogUtils.i("trace", "NetCenter [excuteHttp] MalformedURLException=" + e);
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.i("trace", "NetCenter [excuteHttp] IOException=" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.i("trace", "NetCenter [excuteHttp] Exception=" + e);
			e.printStackTrace();
		}

		return respone;
	}

	/**
	 * https网络请求执行
	 * @param pRequest
	 * @return
	 */
	public static NetResponse excuteHttps(NetRequest pRequest) {
		// Same flow as excuteHttp except for the URL rewrite, no default Content-Type, and
		// status-dependent body reading for POST.
		LogUtils.i("trace", "NetCenter [excuteHttps]");
		NetResponse respone = null;
		if (pRequest == null) {
			LogUtils.i("trace", "NetCenter [excuteHttps] request error");
			return respone;
		}

		String oriUrl = pRequest.getmUrl();
		String method = pRequest.getmMethod();
		int connectTimeOut = pRequest.getmConnectTimeOut();
		int readTimeOut = pRequest.getmReadTimeOut();
		Map<String, Object> mParam = pRequest.getmParams();
		LogUtils.i("trace", "NetCenter [excuteHttps] oriUrl=" + oriUrl + ", method=" + method + ", connectTimeOut=" + connectTimeOut + ", readTimeOut=" + readTimeOut);

		if (TextUtils.isEmpty(oriUrl)) {
			LogUtils.i("trace", "NetCenter [excuteHttps] oriUrl error");
		}

		if (TextUtils.isEmpty(method)) {
			LogUtils.i("trace", "NetCenter [excuteHttps] method error");
		}

		StringBuilder paramBuilder = new StringBuilder();
		if (mParam != null && mParam.size() > 0) {
			LogUtils.i("trace", "NetCenter [excuteHttps] mParam=" + mParam.toString());
			Iterator<Map.Entry<String, Object>> entries = mParam.entrySet().iterator(); 
			while (entries.hasNext()) { 
				Map.Entry<String, Object> entry = entries.next(); 
				if (paramBuilder.length() > 0) {
					paramBuilder.append("&");
				}
				paramBuilder.append(entry.getKey()).append("=").append(entry.getValue());
			}
			// get需要拼接url
			if ("GET".equalsIgnoreCase(method) && paramBuilder.length() > 0) {
				if (oriUrl.endsWith("?")) {
					oriUrl = oriUrl + paramBuilder.toString();;
				} else if (oriUrl.contains("?")) {
					oriUrl = oriUrl + "&" + paramBuilder.toString();;
				} else {
					oriUrl = oriUrl + "?" + paramBuilder.toString();;
				}
			}
		}

		// eb模式处理
		if (!InitProxy.getInstance().isHasSetUrl() && "1".equals(InitProxy.getInstance().getEB())) {
			// Runs only when InitProxy reports no URL set and its EB value is "1"; replaceAll
			// takes a regex whose escaped dots match literal dots, so each dot-delimited label
			// equal to the first word is swapped for the second anywhere in the URL, including GET
			// params appended above.
			LogUtils.i("trace", "NetCenter [excuteHttps] eb=1");
			oriUrl = oriUrl.replaceAll("\\.netease\\.", ".easebar.");
		}

		LogUtils.i("trace", "NetCenter [excuteHttps] oriUrl=" + oriUrl);

		try {
			URL httpUrl = new URL(oriUrl);
			// The cast holds because excute sends only "https" URLs here; a direct call with an
			// http URL throws ClassCastException and returns null.
			HttpsURLConnection mHttpsConn = (HttpsURLConnection) httpUrl.openConnection();

			// 设置连接超时
			mHttpsConn.setConnectTimeout(connectTimeOut);
			//设置读取超时
			mHttpsConn.setReadTimeout(readTimeOut);

			// Output
			mHttpsConn.setDoInput(true);
			mHttpsConn.setDoOutput(true);
			// Post请求不能使用缓存
			mHttpsConn.setUseCaches(false);
			// 设定请求的方法
			mHttpsConn.setRequestMethod(method);

			mHttpsConn.setRequestProperty("Connection", "keep-alive");

			// 添加请求头
			HashMap<String, Object> headerMap = pRequest.getmHeaderMap();
			if (headerMap != null && headerMap.size() > 0) {
				Iterator<Map.Entry<String, Object>> entries = headerMap.entrySet().iterator(); 
				while (entries.hasNext()) { 
					Map.Entry<String, Object> entry = entries.next(); 
					LogUtils.i("trace", "NetCenter [excuteHttps] entry.getKey()=" + entry.getKey() + ", entry.getValue()=" + (String)entry.getValue());
					mHttpsConn.setRequestProperty(entry.getKey(), (String)entry.getValue());
				}
			}

			mHttpsConn.connect();
			// add post
			if ("POST".equalsIgnoreCase(method)) {
				LogUtils.i("trace", "NetCenter [excuteHttps] post");
				OutputStream outStream = mHttpsConn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outStream, "UTF-8"));

				LogUtils.i("trace", "NetCenter [excuteHttps] post paramBuilder=" + paramBuilder.toString());
				writer.write(paramBuilder.toString());
				writer.flush();
				// Same ordering as the HTTP path: params are flushed to outStream before
				// onInterruptHandle writes to it.
				pRequest.onInterruptHandle("", outStream);

				writer.flush();
				writer.close();
				outStream.close();
			} else {
				// 非POST请求使用GET
				mHttpsConn.setRequestMethod("GET");
			}

			// For non-POST requests getInputStream throws on statuses of 400 or more, so those
			// reach the catch and return null instead of a NetResponse.
			LogUtils.i("trace", "NetCenter [excuteHttps] connect");
			// getResponseCode才真正返回
			if ("POST".equalsIgnoreCase(method)) {
				// Any status other than 200, including other 2xx codes, builds a NetResponse
				// without a body stream; the second getResponseCode call returns the already-read
				// status.
				int code = mHttpsConn.getResponseCode();
				if (HttpURLConnection.HTTP_OK == code) { // 连接成功
					respone = new NetResponse(mHttpsConn.getResponseCode(), pRequest, mHttpsConn.getInputStream());
				} else {
					respone = new NetResponse(mHttpsConn.getResponseCode(), pRequest);
				}
			} else {
				// 直接使用getInputStream就会返回
				respone = new NetResponse(mHttpsConn.getResponseCode(), pRequest, mHttpsConn.getInputStream());
			}

		} catch (MalformedURLException e) {
			LogUtils.i("trace", "NetCenter [excuteHttps] MalformedURLException=" + e);
			e.printStackTrace();
		} catch (IOException e) {
			LogUtils.i("trace", "NetCenter [excuteHttps] IOException=" + e);
			e.printStackTrace();
		} catch (Exception e) {
			LogUtils.i("trace", "NetCenter [excuteHttps] Exception=" + e);
			e.printStackTrace();
		} 

		return respone;
	}

}
