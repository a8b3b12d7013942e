/*
 * Configures a unisdkdctool session from a JSON string of settings and then starts it. This object
 * is registered as its listener, so `onUploadID` only logs what it receives. `startDctool` does
 * the work in a fixed order: first the config is initialised with the stored context and this
 * listener, then the document is reset, then each JSON key is applied through a matching setter,
 * then the region is set and `ntStart` is called. Any exception is logged and swallowed, and the
 * caller gets no result.
 */
package com.netease.dwrg;

import android.content.Context;
import android.util.Log;

import com.netease.unisdk.dctool.unisdkdctool;
import com.netease.unisdk.dctool.unisdkdctoolListener;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Dctool implements unisdkdctoolListener {

	/**
	 * Set once by the constructor and only read when `startDctool` initialises the config.
	 */
	private Context m_context;
	
	public Dctool(Context context ) {
	    this.m_context = context;
	}
	
	/**
	 * `env` must be the text of a JSON object. Setters run in whatever order the key iterator
	 * yields them.
	 */
	public void startDctool(String  env ){
		// Initialisation and the reset run before parsing, so they still take effect when `env`
		// turns out to be invalid JSON.
		unisdkdctool.ntInitConfigOfdctool(m_context, this);
		unisdkdctool.ntResetDocument();
		try {
			// Unparseable input throws `JSONException` here, so no setter runs and `ntStart` is
			// never reached.
			JSONObject jsonObject = new JSONObject(env);
			Iterator <String> iterator = jsonObject.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				if(key.equals("OpenLog")){
					// Only a value whose string form is exactly "true" enables logging; "TRUE",
					// "1" or "yes" all give false.
					boolean isOpen = "true".equals(jsonObject.getString(key)) ? true : false;
					unisdkdctool.ntSetLogOpen(isOpen);
				}else if( key.equals("ProductName")){
					unisdkdctool.ntSetProduct(jsonObject.getString(key));
				}else if( key.equals("ChannelName")){
				    unisdkdctool.ntSetChannelName (jsonObject.getString(key));
				}else if( key.equals("GroupId")){
				    unisdkdctool.ntSetGroupId (jsonObject.getString(key));
				}else if( key.equals("UserName")){
				    unisdkdctool.ntSetUserName (jsonObject.getString(key));
				}else if( key.equals("UserId")){
				    unisdkdctool.ntSetUserId (jsonObject.getString(key));
				}else if( key.equals("ServerName")){
				    unisdkdctool.ntSetServerName (jsonObject.getString(key));
				}else if( key.equals("ServerIP")){
				    unisdkdctool.ntSetServerIP (jsonObject.getString(key));
				}else if( key.equals("ServerPort")){
				    // `getInt` throws on a non-numeric value, which aborts the remaining keys and
				    // skips `ntStart`.
				    unisdkdctool.ntSetServerPort (jsonObject.getInt(key));
				}else if( key.equals("ServerListURL")){
				    unisdkdctool.ntSetServerListURL (jsonObject.getString(key));
				}else if( key.equals("PatchListURL")){
				    unisdkdctool.ntSetPatchListURL (jsonObject.getString(key));
				}else if( key.equals("PatchURL")){
				    unisdkdctool.ntSetPatchURL (jsonObject.getString(key));
				}else if( key.equals("StartType")){
				    unisdkdctool.ntSetStartType (jsonObject.getString(key));
				}else if( key.equals("ChannelSDKInitial")){
				    // The flag is true only for the value 1, so 0, 2 or -1 all give false.
				    unisdkdctool.ntSetChannelSDKInitial ( 1 ==jsonObject.getInt(key));
				}else if( key.equals("ChannelSDKSignIn")){
				    unisdkdctool.ntSetChannelSDKSignIn ( 1 ==jsonObject.getInt(key));
				}else if( key.equals("ChannelSDKPayment")){
				    unisdkdctool.ntSetChannelSDKPayment ( 1 ==jsonObject.getInt(key));
				}else if( key.equals("Scene")){
				    unisdkdctool.ntSetScene(jsonObject.getInt(key));
				}else if( key.equals("customize_host1")){
				    unisdkdctool.ntSetManualURL1 (jsonObject.getString(key));
				}else if( key.equals("customize_host2")){
				    unisdkdctool.ntSetManualURL2 (jsonObject.getString(key));
				}else if( key.equals("customize_host3")){
				    unisdkdctool.ntSetManualURL3 (jsonObject.getString(key));
				}else if( key.equals("urs_result")){
				    // Each named `ntSetProp` branch passes the JSON key through unchanged, just as
				    // the final else does for any other key.
				    unisdkdctool.ntSetProp("urs_result",jsonObject.getString(key));
				}else if( key.equals("gas_result")){
				    unisdkdctool.ntSetProp("gas_result",jsonObject.getString(key));
				}else if( key.equals("loginserver_result")){
				    unisdkdctool.ntSetProp("loginserver_result",jsonObject.getString(key));
				}else if( key.equals("gameserver_result")){
				    unisdkdctool.ntSetProp("gameserver_result",jsonObject.getString(key));
				}else if( key.equals("time_cost")){
				    unisdkdctool.ntSetProp("time_cost",jsonObject.getString(key));
				}else if( key.equals("error_log")){
				    unisdkdctool.ntSetProp("error_log",jsonObject.getString(key));
				}else if( key.equals("file_size")){
				    unisdkdctool.ntSetProp("file_size",jsonObject.getString(key));
				}else if( key.equals("dl_speed")){
				    unisdkdctool.ntSetProp("dl_speed",jsonObject.getString(key));
				}else if( key.equals("file_md5")){
				    unisdkdctool.ntSetProp("file_md5",jsonObject.getString(key));
				}else if( key.equals("patch_version")){
				    unisdkdctool.ntSetProp("patch_version",jsonObject.getString(key));
				}else if( key.equals("http_code")){
				    unisdkdctool.ntSetProp("http_code",jsonObject.getString(key));
				}else if( key.equals("file_md5_result")){
				    unisdkdctool.ntSetProp("file_md5_result",jsonObject.getString(key));
				}else if( key.equals("scene_id")){
				    unisdkdctool.ntSetProp("scene_id",jsonObject.getString(key));
				}else if( key.equals("scene_location")){
				    unisdkdctool.ntSetProp("scene_location",jsonObject.getString(key));
				}else if( key.equals("lag_frame_rate")){
				    unisdkdctool.ntSetProp("lag_frame_rate",jsonObject.getString(key));
				}else if( key.equals("frame_rate_avg")){
				    unisdkdctool.ntSetProp("frame_rate_avg",jsonObject.getString(key));
				}else if( key.equals("play_stage")){
				    unisdkdctool.ntSetProp("play_stage",jsonObject.getString(key));
				}else if( key.equals("lag_time")){
				    unisdkdctool.ntSetProp("lag_time",jsonObject.getString(key));
				}else if( key.equals("url")){
				    unisdkdctool.ntSetProp("url",jsonObject.getString(key));
				}else if( key.equals("file_num")){
				    unisdkdctool.ntSetProp("file_num",jsonObject.getString(key));
				}else{
				    // Any key not listed above is still forwarded as a property with its string
				    // value, so no key is dropped.
				    unisdkdctool.ntSetProp( key, jsonObject.getString(key));
				}
			}
			// The region is always 1 and no `env` key can change it. It is set only after every
			// key has been applied.
			unisdkdctool.ntSetRegion(1);
			// Reached only when every key was applied without throwing.
			unisdkdctool.ntStart();
		} catch (JSONException e) {
			Log.i("DcTool", "DCTOOL call neox fail: "+e.getMessage() );
		}catch (Exception e){
			Log.i("DcTool", "DCTOOL call neox fail: "+e.getMessage());
		}
	}

	@Override
	public void onUploadID(String id) {
		Log.i("DcTool", id );
	}
}
