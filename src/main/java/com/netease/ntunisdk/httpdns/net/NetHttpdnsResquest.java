/*
 * A NetRequest whose handle turns a NetResponse into one callback on the request's
 * NetResponseHandler. A 200 body is read as UTF-8 and passed as text with its code, and any other
 * status passes that code with null. A missing response or a read error passes 1 with null.
 */
package com.netease.ntunisdk.httpdns.net;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/*
 * Httpdns返回公共类
 */
public class NetHttpdnsResquest extends NetRequest {
	
	private static final String TAG = "NetHttpdnsResquest";
	
	public NetHttpdnsResquest(String url, String host, String method,
			HashMap<String, Object> headerMap, String params) {
		super(url, host, method, headerMap, params);
	}
	
	@Override
	public void handle(NetResponse response) {
		super.handle(response);
		
		LogUtil.i("NetStringRequest [handle] start");
		
		// 1 is the failure code reported when there is no response.
		int code = 1;
		if(response != null){
			code = response.getmStatusCode();
			LogUtil.i("NetStringRequest [handle] code=" + code);
			
			NetRequest request = response.getmRequest();
			
			if(200 == code){
				
				InputStream inputStream = response.getmInputStream();
				
				BufferedReader reader;
				try {
					reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
					StringBuilder sb = new StringBuilder();
					String line = null;
					// readLine drops line breaks, so a body of "a", newline, "b" reaches the
					// handler as "ab".
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					
					String info = sb.toString();

					// An empty body returns without calling the handler at all.
					if(TextUtils.isEmpty(info)){
						return;
					}
					
					LogUtil.i(TAG + " [handle] response content=" + info);

					if(request.getmNetResponseHandler() != null){
						request.getmNetResponseHandler().onHandle(code, info);
					}else{
						LogUtil.i(TAG + " [handle] NetResponseHandler is null");
					}
					
				} catch (UnsupportedEncodingException e) {
					LogUtil.i(TAG + " [handle] UnsupportedEncodingException=" + e.toString());
					e.printStackTrace();
					
					request.getmNetResponseHandler().onHandle(1, null);
				} catch (IOException e) {
					LogUtil.i(TAG + " [handle] IOException=" + e.toString());
					e.printStackTrace();
					
					request.getmNetResponseHandler().onHandle(1, null);
				}
			}else{
				request.getmNetResponseHandler().onHandle(code, null);
			}
		}else{
			LogUtil.i("NetStringRequest [handle] response is null");
			// With no response there is no request to look up, so this object's own handler is
			// called.
			getmNetResponseHandler().onHandle(1, null);
		}
	}
}
