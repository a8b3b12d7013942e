/*
 * Loads a JSON config holding "mainland" and "oversea" address arrays from a text file in the
 * app's external cache directory, writing a built-in default there when the file is missing. It
 * then starts one background GET to sUpdateUrl, and the response handler writes a successful body
 * to that same file. start takes its context from HttpDNSProxy, so that proxy must already hold
 * one. getConfigContent returns what start loaded, or the default when nothing was loaded. A
 * downloaded body only goes to the file, so this instance never sees it; a later start in a new
 * process reads it.
 */
package com.netease.ntunisdk.httpdns.anycast;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetRequest;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;
import com.netease.ntunisdk.httpdns.net.NetStringRequest;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnyCastProxy {

	private static final String TAG = "AnyCastProxy";
	private static AnyCastProxy sAnyCastProxy;
	private boolean mHasUpdate = false; 
	/**
	 * Set before the context check, so a call made while the context is null still counts as
	 * started and every later call skips the whole load.
	 */
	private boolean mHasStart = false;
	private String mConfigContent = null;
	// Where the server list is refreshed from; tests point it at their own server.
	public static String sUpdateUrl = "https://dns.update.vendor.example/hdserver2";

	private AnyCastProxy(){
	}

	public static AnyCastProxy getInstance(){
		if(sAnyCastProxy == null){
			sAnyCastProxy = new AnyCastProxy();
		}
		return sAnyCastProxy;
	}
	
	public void start(){
		
		LogUtil.i(TAG + " [start] start");
		
		LogUtil.i(TAG + " [start] hasStart=" + mHasStart);
		
		if(!mHasStart){
			mHasStart = true;
			
			Context context = HttpDNSProxy.getInstance().getmContext();
			
			if(context == null){
				LogUtil.i(TAG + " [start] context error");
				return;
			}
			
			// Stays null when there is no existing external cache directory or reading it throws;
			// then only the default content is kept and no download is started.
			File mFile = null; 
			try {
				File externalCacheDir = context.getExternalCacheDir();
				if(externalCacheDir != null && externalCacheDir.exists()) {
					
					mFile = new File(externalCacheDir.getAbsolutePath() + File.separator + "netease_httpdns_config_file.txt");
					LogUtil.i(TAG + " [start]  mFile path="+ mFile.getAbsolutePath());
				}
			} catch (Exception e) {
				LogUtil.w(TAG + " [start] Exception=" + e.toString());
			}
			
			if(mFile == null){
				mConfigContent = getDefaultConfigContent().toString();
				LogUtil.w(TAG + " [start] mFile is null");
				return;
			}
			
			// Two separate checks: once an existing file is read the second check is false, and a
			// missing file is instead written from the default before the download begins.
			if(mFile.exists()){
				LogUtil.i(TAG + " [start] 读取配置文件内容");
				mConfigContent = Utils.file2Info(mFile.getAbsolutePath());
			}
			
			if(!mFile.exists()){
				LogUtil.i(TAG + " [start] 文件不存在，使用默认数据落地文件");
				JSONObject content = getDefaultConfigContent();
				if(!TextUtils.isEmpty(content.toString())){
					mConfigContent = content.toString();
				}
				//把默认的配置文件内容落地到本地
				Utils.info2File(content.toString(), mFile.getAbsolutePath(), false);
			}
			
			// Guards exec so only one download chain is started per instance; retries come from
			// the handler, not from here.
			if(!mHasUpdate){
				mHasUpdate = true;
				exec();
			}
		}else{
			LogUtil.w(TAG + " [Thread] 配置文件已经获取，无需再次获取，直接跳过AnyCast ip流程");
		}
		
		LogUtil.i(TAG + " [start] mConfigContent=" + mConfigContent);
	}
	
	/**
	 * Each call runs a fresh named thread that sends a GET with an empty host and no headers; the
	 * result arrives later in handler.
	 */
	private void exec(){
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogUtil.w(TAG + " [Thread] 发起网络请求，请求配置，并更新到本地");
				String oriUrl = sUpdateUrl;
				NetRequest request = new NetStringRequest(oriUrl, "", "GET", null);
				request.setmNetResponseHandler(handler);
				LogUtil.i(TAG + " [Thread] request=" + request.toString());
				NetProxy.getInstance().sendRequest(request);
			}
		});
		thread.setName(TAG);
		thread.start();
	}
	
	NetResponseHandler handler = new NetResponseHandler() {
		@Override
		public void onHandle(int code, String info) {
			LogUtil.i(TAG +" [handler] [onHandle] code=" + code + ", info=" + info);
			
			//成功
			if(200 == code){
				if(!TextUtils.isEmpty(info)){
					
					//落地到本地
					Context context = HttpDNSProxy.getInstance().getmContext();
					File externalCacheDir = context.getExternalCacheDir();
					if(externalCacheDir != null && externalCacheDir.exists()) {
						LogUtil.i(TAG +" [handler] [onHandle] 落地配置文件");
						Utils.info2File(info, new File(externalCacheDir.getAbsolutePath() + File.separator + "netease_httpdns_config_file.txt").getAbsolutePath(), true);
						
					}
				}
			}else{
				
				//开始重试
				if(reStartCount > 0){
					exec();
					reStartCount --;
				}
				
				//失败
				LogUtil.i(TAG +" [handler] [onHandle] 落地配置文件");
				
				
			}
			
		}
	};
	
	private int reStartCount = 3;

	/**
	 * Builds {"mainland":[one address],"oversea":[one address]}; returns null only if a
	 * JSONException is thrown while filling it.
	 */
	private JSONObject getDefaultConfigContent(){
		
		JSONObject result = new JSONObject();
		
		try {
			JSONArray mainland = new JSONArray();
			mainland.put("203.0.113.4");
			result.put("mainland", mainland);
			
			JSONArray oversea = new JSONArray();
			oversea.put("203.0.113.14");
			result.put("oversea", oversea);

		} catch (JSONException e) {
			LogUtil.w(TAG +" [getDefaultConfigContent] JSONException=" + e.toString());
			result = null;
		}
		
		return result;
	}
	
	public String getConfigContent(){
		LogUtil.w(TAG +" [getConfigContent]");
		// A null or empty loaded value, for example when start never ran or the file was empty,
		// falls back to a freshly built default on each call.
		if(TextUtils.isEmpty(mConfigContent)){
			LogUtil.w(TAG +" [getConfigContent] 结果为空，直接采用默认配置数据");
			return getDefaultConfigContent().toString();
		}else{
			return mConfigContent;
		}
	}
}
