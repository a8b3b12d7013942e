/*
 * Adapts a channel that has no login or payment of its own and exists to run device-environment
 * detection through the unified SDK's extendFunc command channel. Lifecycle and account methods
 * either do nothing, return null or report success at once. The work is in extendFunc, which
 * parses a JSON command and runs one of two tasks on a new thread: "startEmulatorDetect"
 * configures and starts the shared static Flagclass instance, waits for it and then reports, while
 * "GetEmulatorResult" reports the current result without waiting. Both send JSON back through
 * extendFuncCall and store the outcome in the "EmulatorDetectResult" property, forcing result 1
 * when the isMumu or isDashen flags are set.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ybuax.Flagclass;
import com.netease.ybuax.UniNetProxyJni;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class Sdkybuaxwny extends SdkBase {

    private static final String CHANNEL = "ybuaxwny";
    private static final String TAG = "Sdk" + CHANNEL;
    private static final String VER = "1.6.1";
    private static Context context;
    private static String debugtag = "wnydebug";
    /**
     * Static fields and the static block run once at class load, in textual order, so both flags
     * are fixed before the native library is loaded and never change afterwards.
     */
    private static  boolean isMumu=isMumuFuc();
    private static  boolean isDashen=isDashenFuc();
    /**
     * True only when UniSdkUtils.isMuMu() is true and the brand is not the fixed brand value, so a
     * device that matches isDashenFuc by brand is never counted here.
     */
    private static boolean isMumuFuc(){
        String brand = android.os.Build.BRAND;
        boolean isDSDroid = brand!=null && brand.equals("dsdroid");
        return !isDSDroid && UniSdkUtils.isMuMu();
    }
    /**
     * True when Build.ID equals either fixed ID value or Build.BRAND equals the fixed brand value;
     * a null field counts as no match.
     */
    private static boolean isDashenFuc(){
        String id = Build.ID;
        boolean isDSBuild = id!=null && (id.equals("DS314A") || id.equals("DS666A"));
        String brand = Build.BRAND;
        boolean isDSDroid = brand!=null && brand.equals("dsdroid");
        return isDSBuild || isDSDroid;
    }

	
	
    private static Flagclass wnydet =new Flagclass();
	static{														
		System.loadLibrary("ybuaxz");
	}
	
    public Sdkybuaxwny(Context ctx) {
        super(ctx);
        // The context is stored in a static field, so each new instance overwrites the value for
        // all of them.
        context = ctx;
		setFeature("INNER_MODE_SECOND_CHANNEL", true);
		setFeature("INNER_MODE_NO_PAY", true);
	}

    @Override
    public void init(OnFinishInitListener onFinishInitListener){
	    // Reports code 0 synchronously on the caller's thread; a null listener is allowed and
	    // simply gets nothing.
	    if(onFinishInitListener!=null) onFinishInitListener.finishInit(0);
    }

	@Override
	protected String getUniSDKVersion() {
		return getSDKVersion();
	}

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void login() {}

    @Override
    public void openManager() {
	
    }

    @Override
    public void upLoadUserInfo() {
	
    }

    @Override
    public void logout() {
	
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {}
	

    @Override
    public void extendFunc(final String json) {

        try {
            JSONObject jsonObject = new JSONObject(json);
			String methodId = jsonObject.optString("methodId");

            if ("startEmulatorDetect".equalsIgnoreCase(methodId)) {
                String gameId =SdkMgr.getInst().getPropStr("JF_GAMEID", "");
                String uid =jsonObject.optString("nonce", SdkMgr.getInst().getUdid()); // 防止外面没有uid的，取了udid, 但是uid要有具有唯一性的作用 
                boolean useuninetproxy = jsonObject.optBoolean("enableNetProxy", false);
                boolean uploadapk = jsonObject.optBoolean("uploadapk", false);
                jsonObject.optBoolean("onlysetuid", false);
				
				
                // Seconds the reporting thread waits for detection to finish; the default is 40.
                int waittime = jsonObject.optInt("waittime", 40);
				
                // Returns without any extendFuncCall, so a caller waiting on the result hears
                // nothing when JF_GAMEID is unset or the uid is empty.
                if (TextUtils.isEmpty(gameId) ||  TextUtils.isEmpty(uid)) {
                    UniSdkUtils.e(TAG, "gameId or id invalid");
                    return;
                }
                Flagclass.EB = SdkMgr.getInst().getPropInt("EB", 0);

				// These values live on static state shared by every call, so a second
				// startEmulatorDetect overwrites the settings of the first.
				UniNetProxyJni.useUniNetProxy=useuninetproxy;
				wnydet.uploadapk=uploadapk;
				wnydet.jfGameId=gameId;
				wnydet.Uid=uid;
				Flagclass.VER=Sdkybuaxwny.VER;
	            wnydet.Startybuax();
				class ThreadWait extends Thread{
                    public void run(){
                        try {
                            JSONObject jsonResult = new JSONObject();
                            jsonResult.put("JF_GAMEID", wnydet.jfGameId);
                            jsonResult.put("methodId", "startEmulatorDetect");
                            jsonResult.put("isMumu", isMumu);
                            jsonResult.put("isDashen", isDashen);
                            if(!isMumu&&!isDashen) {
								// The boolean from tryAcquire is ignored, so after the timeout the
								// current WnyklrieResult is reported anyway; with waittime 40 it
								// waits at most 40 seconds, and with zero or a negative value it
								// does not wait.
								wnydet.Detectfinish.tryAcquire(waittime, TimeUnit.SECONDS);
								jsonResult.put("result", wnydet.WnyklrieResult);
								SdkMgr.getInst().setPropInt("EmulatorDetectResult", wnydet.WnyklrieResult);
							}else {
								jsonResult.put("result",1);
                                SdkMgr.getInst().setPropInt("EmulatorDetectResult", 1);
							}
                            // The callback runs on this background thread, not on the thread that
                            // called extendFunc.
                            extendFuncCall(jsonResult.toString());
                        }catch (Exception e) {
                            // A JSONException or an interrupted wait is only logged, and no
                            // callback is sent.
                            Log.d(debugtag,"Exception : "+e.toString());
                        }

                    }
                }
                new ThreadWait().start();
                UniSdkUtils.i(TAG, "triggered");
            }
            else if ("GetEmulatorResult".equalsIgnoreCase(methodId)) {
                Runnable getEmulatorResultTask= new Runnable() {
                    public void run(){
                        // Called before the flag check, so it runs even when the result is then
                        // replaced by 1; it sits outside the try, so anything it throws ends the
                        // thread without this log.
                        int iwnyklrieResult = wnydet.GetWnyklrieResult();
                        try {
                            JSONObject jsonResult = new JSONObject();
                            jsonResult.put("JF_GAMEID", wnydet.jfGameId);
							
                            jsonResult.put("methodId", "GetEmulatorResult");
                            jsonResult.put("isMumu", isMumu);
                            jsonResult.put("isDashen", isDashen);
                            if(!isMumu&&!isDashen) {
								jsonResult.put("result", iwnyklrieResult);
                                SdkMgr.getInst().setPropInt("EmulatorDetectResult", iwnyklrieResult);
							}
                            else {
								jsonResult.put("result",1);
                                SdkMgr.getInst().setPropInt("EmulatorDetectResult", 1);
							}
                            extendFuncCall(jsonResult.toString());
                        }catch (Exception e) {
                            Log.d(debugtag,"Exception : "+e.toString());
                        }
                    }
                };
                Thread ThreadGetEmulatorResult = new Thread(getEmulatorResultTask);
                ThreadGetEmulatorResult.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
