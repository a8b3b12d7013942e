/*
 * Performs one blocking HTTP or HTTPS request described by a NetRequest and returns a NetResponse
 * holding the status code, the request and the body stream, or null when anything fails. Both
 * paths take the same steps: join the params, append them to the URL for GET or write them as a
 * UTF-8 body for POST, and swap in the alternate domain when HttpDNSProxy's flag is "1". They then
 * set the request's headers, a Range header and a Host override, and connect. The HTTPS path also
 * installs an SNI socket factory and a hostname verifier that checks the certificate against the
 * Host header rather than the URL's host.
 */
package com.netease.ntunisdk.httpdns.net;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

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
import java.util.Map.Entry;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetCenter {

	private static final String TAG = "Net";
	
	public static NetResponse excute(NetRequest request){
		LogUtil.i(TAG + " [excute]");
		
		if(request == null){
			LogUtil.i(TAG + " [excute] request error");
			return null;
		}
		
		NetResponse response = null;
		
		String oriUrl = request.getmUrl();
		
		LogUtil.i(TAG + " [excute] oriUrl="+oriUrl);
		
		if(TextUtils.isEmpty(oriUrl)){
			LogUtil.i(TAG + " [excute] oriUrl error");
			return null;
		}
		
		//连接
		if(oriUrl.startsWith("https")){
			LogUtil.i(TAG + " [excute] excuteHttps");
			response = excuteHttps(request);
		}else if(oriUrl.startsWith("http")){
			LogUtil.i(TAG + " [excute] excuteHttp");
			response = excuteHttp(request);
		}
		
		return response;
	}
	
	//http访问
	public static NetResponse excuteHttp(NetRequest request){
		
		LogUtil.i(TAG + " [excuteHttp]");
		
		if(request == null){
			LogUtil.i(TAG + " [excuteHttp] request error");
			return null;
		}
		
		NetResponse response = null; 
		String oriUrl = request.getmUrl();
		String host = request.getmHost();
		String method = request.getmMethod();
		int connectTimeOut = request.getmConnectTimeOut();
		int readTimeOut = request.getmReadTimeOut();
		String mEasebarFlag = HttpDNSProxy.getInstance().getmEB();
		
		Map<String,String> mParam = (Map) request.getmParams();
		
		LogUtil.i(TAG + " [excuteHttp] oriUrl=" + oriUrl + ", host="+ host + ", method="+ method
				+ ", connectTimeOut=" + connectTimeOut + ", readTimeOut="+readTimeOut);
		
		// These two checks only log; the request still goes ahead with the bad value.
		if(TextUtils.isEmpty(oriUrl)){
			LogUtil.i(TAG + " [excuteHttp] oriUrl error");
			
		}
		
		if(TextUtils.isEmpty(method)){
			LogUtil.i(TAG + " [excuteHttp] method error");
		}
		
		// Params are joined as key=value pairs with "&" in the map's iteration order and without
		// URL encoding, e.g. {a=1, b=2} gives "a=1&b=2".
		StringBuilder parmsb = new StringBuilder();

		
		if(mParam != null && mParam.size() > 0){

			LogUtil.i(TAG + " [excuteHttp] mParam="+ mParam.toString());
			
			Iterator<Entry<String, String>> entries = mParam.entrySet().iterator();
			
			while(entries.hasNext()){
				Entry<String, String> entry = entries.next();
				
				if(parmsb.length() > 0){
					parmsb.append("&");
				}
				
				parmsb.append(entry.getKey());
				parmsb.append("=");
				parmsb.append(entry.getValue());
			}
			
			//get拼接参数
			if("GET".equalsIgnoreCase(method)){
				if(parmsb.length() > 0){
					
					// A URL ending in "?" just gets the pairs, one already holding "?" gets "&"
					// plus the pairs, and any other gets "?" plus the pairs; e.g. path "/p" with
					// "a=1" becomes "/p?a=1".
					if(oriUrl.endsWith("?")){
						oriUrl += parmsb.toString();
					}else if(oriUrl.contains("?")){
						oriUrl += "&" + parmsb.toString();
					}else {
						oriUrl += "?" + parmsb.toString();
					}
				}
			}
		}
		
		//使用备用域名
		if (!TextUtils.isEmpty(mEasebarFlag) && "1".equals(mEasebarFlag)) {
			oriUrl = oriUrl.replaceAll("vendor.example", "mirror.example");
			LogUtil.i(TAG + " [excute] oriUrl easebar oriUrl=" + oriUrl);
		}
		
		
		try{
			URL url = new URL(oriUrl);
			
			HttpURLConnection conn = null;

			conn = (HttpURLConnection)url.openConnection();
			
			// With redirects off, a 3xx status is returned as the response instead of being
			// followed.
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(connectTimeOut);
			conn.setReadTimeout(readTimeOut);
			conn.setDoOutput(false);
			conn.setRequestProperty("Accept-Encoding", "");
			
			// 设置客户端与服务连接类型
			conn.setRequestProperty("Connection", "Keep-Alive");
			//提交模式
			conn.setRequestMethod(method);
			//添加headers
			HashMap<String, Object> headers = request.getmHeaderMap();
			if(headers != null && headers.size() > 0){
				Iterator<Entry<String, Object>> headersIt = headers.entrySet().iterator();
				while (headersIt.hasNext()){
					Entry<String, Object> entry = headersIt.next();
					LogUtil.i(TAG + " [excuteHttp] entry.getKey()="+ entry.getKey() + ", entry.getValue()=" + entry.getValue());
					// Header values are cast to String, so a non-String value throws and the whole
					// request ends with a null response.
					conn.setRequestProperty(entry.getKey(), (String) entry.getValue());
				}
			}
			
			if("POST".equalsIgnoreCase(method)){
				
				LogUtil.i(TAG + " [excuteHttp] post");
				
				OutputStream os = conn.getOutputStream();//获取上传的输出流
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(parmsb.toString());//输出上传内容
				writer.flush();//刷新数据流
				writer.close();
				os.close();
			}else {
				// Every method other than POST is sent as GET, so for example a "HEAD" request
				// goes out as GET.
				conn.setRequestMethod("GET");
			}
			
			//断点续传
			String mStart = request.getmStart();
			String mEnd = request.getmEnd();

			// Builds a closed or open byte range: start "100" with end "199" gives
			// "bytes=100-199", with end empty or "-1" gives "bytes=100-"; a start that is empty or
			// "-1" sends no Range header.
			if(!TextUtils.isEmpty(mStart) && !"-1".equals(mStart)){
				
				LogUtil.i(TAG + " [excuteHttp] set start&end");

				StringBuilder builder = new StringBuilder();
				builder.append("bytes=");
				builder.append(mStart);
				builder.append("-");
				if(!TextUtils.isEmpty(mEnd) && !"-1".equals(mEnd)){
					builder.append(mEnd);
				}
				conn.setRequestProperty("Range",builder.toString());
			}
			
			//添加persist host header
			if(!TextUtils.isEmpty(host)){
				// The Host value gets the same domain swap as the URL, so both change together
				// under the flag.
				if (!TextUtils.isEmpty(mEasebarFlag) && "1".equals(mEasebarFlag)) {
					host = host.replaceAll("vendor.example", "mirror.example");
					LogUtil.i(TAG + " [excute] host easebar host=" + host);
				}
				conn.setRequestProperty("Host", host);
			}
			
			LogUtil.i(TAG + " [excuteHttp] connect");
			
			conn.connect();

			LogUtil.i(TAG + " [excuteHttp] connect finished");
			
			// getInputStream throws for statuses of 400 and above, so such a reply comes back as
			// null rather than as a NetResponse carrying that code; the stream is handed over
			// unread and open.
			response = new NetResponse(conn.getResponseCode(), request, conn.getInputStream());
		}catch(MalformedURLException e){
			LogUtil.i(TAG + " [excuteHttp] MalformedURLException=" + e);
			e.printStackTrace();
		}catch(IOException e){
			LogUtil.i(TAG + " [excuteHttp] IOException=" + e);
			e.printStackTrace();
		}catch(Exception e){
			LogUtil.i(TAG + " [excuteHttp] Exception=" + e);
			e.printStackTrace();
		}
		return response;
	}
	
	//https访问
	public static NetResponse excuteHttps(NetRequest request){
		LogUtil.i(TAG + " [excuteHttps]");
		
		if(request == null){
			LogUtil.i(TAG + " [excuteHttps] request error");
			return null;
		}
		
		NetResponse response = null; 
		String oriUrl = request.getmUrl();
		String host = request.getmHost();
		String method = request.getmMethod();
		int connectTimeOut = request.getmConnectTimeOut();
		int readTimeOut = request.getmReadTimeOut();
		String mEasebarFlag = HttpDNSProxy.getInstance().getmEB();
		
		Map<String,String> mParam = (Map) request.getmParams();
		
		LogUtil.i(TAG + " [excuteHttps] oriUrl=" + oriUrl + ", host="+ host + ", method="+ method
				+ ", connectTimeOut=" + connectTimeOut + ", readTimeOut="+readTimeOut);
		
		if(TextUtils.isEmpty(oriUrl)){
			LogUtil.i(TAG + " [excuteHttps] oriUrl error");
			
		}
		
		if(TextUtils.isEmpty(method)){
			LogUtil.i(TAG + " [excuteHttps] method error");
		}
		
		StringBuilder parmsb = new StringBuilder();
		
		if(mParam != null && mParam.size() > 0){

			LogUtil.i(TAG + " [excuteHttps] mParam="+ mParam.toString());
			
			Iterator<Entry<String, String>> entries = mParam.entrySet().iterator();
			
			while(entries.hasNext()){
				Entry<String, String> entry = entries.next();
				
				if(parmsb.length() > 0){
					parmsb.append("&");
				}
				
				parmsb.append(entry.getKey());
				parmsb.append("=");
				parmsb.append(entry.getValue());
			}
			
			//get拼接参数
			if("GET".equalsIgnoreCase(method)){
				if(parmsb.length() > 0){
					
					if(oriUrl.endsWith("?")){
						oriUrl += parmsb.toString();
					}else if(oriUrl.contains("?")){
						oriUrl += "&" + parmsb.toString();
					}else {
						oriUrl += "?" + parmsb.toString();
					}
				}
			}
		}
		
		//使用备用域名
		if (!TextUtils.isEmpty(mEasebarFlag) && "1".equals(mEasebarFlag)) {
			oriUrl = oriUrl.replaceAll("vendor.example", "mirror.example");
			LogUtil.i(TAG + " [excute] oriUrl easebar oriUrl=" + oriUrl);
		}
		
		try {
			URL url = new URL(oriUrl);
			
			final HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setInstanceFollowRedirects(false);
			
			//连接超时
			conn.setConnectTimeout(connectTimeOut);
			conn.setReadTimeout(readTimeOut);
			conn.setDoOutput(false);
			conn.setRequestProperty("Accept-Encoding", "");
			//提交模式
			conn.setRequestMethod(method);
			
			//添加headers
			HashMap<String, Object> headers = request.getmHeaderMap();
			if(headers != null && headers.size() > 0){
				Iterator<Entry<String, Object>> headersIt = headers.entrySet().iterator();
				while (headersIt.hasNext()){
					Entry<String, Object> entry = headersIt.next();
					LogUtil.i(TAG + " [excuteHttps] entry.getKey()="+ entry.getKey() + ", entry.getValue()=" + entry.getValue());
					conn.setRequestProperty(entry.getKey(), (String) entry.getValue());
				}
			}
			
			if("POST".equalsIgnoreCase(method)){
				
				LogUtil.i(TAG + " [excuteHttps] post");
				
				OutputStream os = conn.getOutputStream();//获取上传的输出流
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
				writer.write(parmsb.toString());//输出上传内容
				writer.flush();//刷新数据流
				writer.close();
				os.close();
			}else {
				conn.setRequestMethod("GET");
			}
			
			//断点续传
			String mStart = request.getmStart();
			String mEnd = request.getmEnd();

			if(!TextUtils.isEmpty(mStart) && !"-1".equals(mStart)){
				
				LogUtil.i(TAG + " [excuteHttps] set start&end");

				StringBuilder builder = new StringBuilder();
				builder.append("bytes=");
				builder.append(mStart);
				builder.append("-");
				if(!TextUtils.isEmpty(mEnd) && !"-1".equals(mEnd)){
					builder.append(mEnd);
				}
				conn.setRequestProperty("Range",builder.toString());
			}
			
			//添加persist host header
			if(!TextUtils.isEmpty(host)){
				if (!TextUtils.isEmpty(mEasebarFlag) && "1".equals(mEasebarFlag)) {
					host = host.replaceAll("vendor.example", "mirror.example");
					LogUtil.i(TAG + " [excute] host easebar host=" + host);
				}
				conn.setRequestProperty("Host", host);
			}
			
			// Created per request and handed this connection after all headers, Host included,
			// have been set on it.
			TlsSniSocketFactory  sslSocketFactory= new TlsSniSocketFactory(conn);

			conn.setSSLSocketFactory(sslSocketFactory);

			// 验证 ip 域名
			conn.setHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String host, SSLSession sslSession) {
					// The certificate is checked against the Host request property when one is
					// set, otherwise against the host the connection reached. If
					// getRequestProperty throws, hostHeader is still null, so host becomes null
					// and verification fails.
					String hostHeader = null;
					try{
						hostHeader = conn.getRequestProperty("Host");
						if (!TextUtils.isEmpty(hostHeader)) {
							host = hostHeader;
						}
					}catch (Exception e) {
						LogUtil.i(TAG + " [excuteHttps] verify Exception=" + e.toString());
						e.printStackTrace();
						host = hostHeader;
					}
					// An empty or null host name always fails verification.
					if (!TextUtils.isEmpty(host)) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
					}
					return false;
				}
			});

			conn.connect();
			
			LogUtil.i(TAG + " [excuteHttps] connect");
			
			response = new NetResponse(conn.getResponseCode(), request, conn.getInputStream());
		}catch(MalformedURLException e){
			LogUtil.i(TAG + " [excuteHttps] MalformedURLException=" + e);
			e.printStackTrace();
		}catch(IOException e){
			LogUtil.i(TAG + " [excuteHttps] IOException=" + e);
			e.printStackTrace();
		}catch(Exception e){
			LogUtil.i(TAG + " [excuteHttps] Exception=" + e);
			e.printStackTrace();
		}
		return response;
	}

}
