/*
 * Routes internal extension method IDs, matched case-insensitively, to SDK actions and reports
 * whether an ID was handled so the caller can fall through on false. The main overload saves
 * client logs, builds a diagnostic report from params plus user and device properties and queues
 * it as a POST on the "UniSDK" HTTP queue, opens deep links, and handles the real-name-check,
 * protocol-consent, AI-detect and login-plugin callbacks that continue or end login. The varargs
 * overload handles only the AI-detect continuation of an order. A separate static registry maps
 * method IDs to sets of SdkBase instances in a plain, unsynchronized HashMap.
 */
package com.netease.ntunisdk.base.function;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.deeplink.DeepLinkHandler;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * unisdk功能扩展
 */
public class ExtendFunc {
	private static final String TAG = "ExtendFunc";
	/**
	 * One set per method ID; the HashSet keeps an instance registered twice for the same ID only
	 * once.
	 */
	private static final HashMap<String, HashSet<SdkBase>> methodIdTable = new HashMap<String, HashSet<SdkBase>>();

	public static void register(String methodId, SdkBase sdkInst) {
		// An empty ID or a null instance is ignored without any log.
		if (!TextUtils.isEmpty(methodId) && sdkInst != null) {
			HashSet<SdkBase> hashSet = methodIdTable.get(methodId);
			if (hashSet == null) {
				hashSet = new HashSet<SdkBase>();
				methodIdTable.put(methodId, hashSet);
			}
			hashSet.add(sdkInst);
		}
	}

	public static HashSet<SdkBase> getInst(String methodId) {
		if (!TextUtils.isEmpty(methodId)) {
			// Returns null both for an empty ID and for an ID that was never registered, so
			// callers must check for null.
			return methodIdTable.get(methodId);
		}
		
		return null;
	}
	
	/**
	 * Most branches read params without a null check, so params must be non-null. The result is
	 * true for every matched ID, except that "toApp" returns the deep-link handler's result and
	 * "fromAiDetect" returns true only for the "aiDetect4Login" source.
	 */
	public static boolean extendFuncForInner(SdkBase inst, Context context, String methodId, JSONObject params) {
		boolean contain = false;
		if (TextUtils.isEmpty(methodId)) {
			UniSdkUtils.w(TAG, "methodId invalid.");
			return contain;
		}

		if ("saveClientLog".equalsIgnoreCase(methodId)) {
			inst.saveClientLog(null, params.toString());
			contain = true;
		} else if ("lazyDiagnose".equalsIgnoreCase(methodId)) {
			contain = true;
			// detect_model holds a JSON object encoded as a string, so it is parsed separately
			// from params.
			String jsonStr = params.optString("detect_model");
			if (TextUtils.isEmpty(jsonStr)) {
				UniSdkUtils.d("DetectHelper", "jsonStr is empty");
			} else {
				JSONObject obj;
				String detectUrl;
				try {
					obj = new JSONObject(jsonStr);
					String collectCondition = obj.optString("scene");
					if (TextUtils.isEmpty(collectCondition)) {
						collectCondition = obj.optString("collect_condition");
					}
					if (TextUtils.isEmpty(collectCondition)) {
						UniSdkUtils.d("DetectHelper", "scene is empty");
						return true;
					}
					
					// "scene" takes priority over "collect_condition" and is removed, so only
					// collect_condition is sent; {"scene":"A"} becomes {"collect_condition":"A"}.
					if (obj.has("scene")) {
						obj.remove("scene");
					}
					obj.put("collect_condition", collectCondition);
					obj.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
					obj.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
					String product = SdkMgr.getInst().getPropStr("XM_GAMEID");
					obj.put("product", TextUtils.isEmpty(product) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : product);
					// Seconds as a string: 1700000000123 ms gives "1700000000".
					obj.put("push_time", System.currentTimeMillis()/1000 + "");
					obj.put("data_source", "unisdk");
					obj.put("os", "Android");
					obj.put("os_version", Build.VERSION.RELEASE);
					obj.put("mobile_type", Build.BRAND + " " + Build.MODEL);
					obj.put("network_type", NetConnectivity.getNetworkType(context));
					obj.put("device_id", UniSdkUtils.getDeviceUDID(context));
					obj.put("channel_name", SdkMgr.getInst().getChannel());
					String[] memory = UniSdkUtils.getRamMemory(context);
					// Memory fields are added only when exactly two values come back, total first
					// and available second.
					if (memory != null && memory.length == 2) {
						obj.put("total_mem", memory[0]);
						obj.put("avl_mem", memory[1]);
					}
					
					detectUrl = SdkMgr.getInst().getPropStr("SDK_DETECT_URL");
					// EB defaults to -1 when unset; only a value of 1 adds region "2" and selects
					// the other default endpoint when SDK_DETECT_URL is empty.
					int eb = SdkMgr.getInst().getPropInt("EB", -1);
					if (eb == 1) {
						obj.put("region", "2");
					}
					if (TextUtils.isEmpty(detectUrl)) {
						detectUrl = eb == 1 ? "https://data-detect.nie.easebar.com/client/mobile_upload" : "https://data-detect.nie.netease.com/client/mobile_upload";
					}
					if (TextUtils.isEmpty(detectUrl)) {
						UniSdkUtils.i("DetectHelper", "null or empty url, detect service will not go on");
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UniSdkUtils.e("DetectHelper", "json parse error");
					return true;
				}
				
				final HTTPQueue.QueueItem qItem = HTTPQueue.NewQueueItem();
				qItem.method = "POST";
				qItem.url = detectUrl;
				qItem.bSync = true;
				qItem.setBody(obj.toString());
				qItem.transParam = "DETECT";
				HTTPQueue.getInstance("UniSDK").checkResend();
				HTTPQueue.getInstance("UniSDK").addItem(qItem);
			}
		} else if ("toApp".equalsIgnoreCase(methodId)) {
			contain = DeepLinkHandler.toApp(context, params);
		} else if ("checkRealnameWithSnCallback".equalsIgnoreCase(methodId)) {
			contain = true;
			try {
				boolean checkSuc = false;
				String errMsg = "check client_enter error, no result returned";
				JSONObject result = params.optJSONObject("result");
				if (result != null) {
					// A missing code defaults to -999; -999 and -1 set their own messages, 0 is
					// the only success, and any other code, such as 2, fails with the generic
					// message.
					int code = result.optInt("code", -999);
					switch (code) {
					case -999:
						errMsg = "check client_enter error, no code return";
						break;
					case -1:
						errMsg = "check client_enter state error";
						break;
					case 0:
						checkSuc = true;
					}
				}
				if (checkSuc) {
					inst.jfCheckRealNameDone(0);
				} else {
					// On failure the error message and LOGIN_STAT 0 are stored before done code 10
					// is reported.
					inst.setPropStr("UNISDK_LOGIN_ERR_MSG", errMsg);
					inst.setPropInt("LOGIN_STAT", 0);
					inst.jfCheckRealNameDone(10);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("showProtocolInLoginCallback".equalsIgnoreCase(methodId)) {
			UniSdkUtils.i(TAG, params + "");
			// Names the flow that paused for the protocol, either "login" or "gameLoginSuccess".
			String src = inst.getPropStr("PROTOCOL_IN_LOGIN_SRC", "");
			JSONObject result = params.optJSONObject("result");
			// Consent requires code 1; optInt defaults to 0, so a missing code counts as a
			// rejection.
			boolean agreeProtocol = result != null && 1 == result.optInt("code");
			if (agreeProtocol) {
				if ("login".equalsIgnoreCase(src)) {
					LoginCallbackHelper.continueLogin(inst, 0);
				} else if ("gameLoginSuccess".equalsIgnoreCase(src)) {
					GameLoginHelper.continueGameLoginSuccess();
				} else {
					UniSdkUtils.e(TAG, "no protocol src found");
					// An unknown source returns early and leaves PROTOCOL_IN_LOGIN_SRC set.
					return true;
				}
				// Cleared after resuming, so a repeated consent callback does not resume the same
				// flow again.
				inst.setPropStr("PROTOCOL_IN_LOGIN_SRC", null);
			} else {
				UniSdkUtils.e(TAG, "user protocol reject");
			}
			contain = true;
		} else if ("fromAiDetect".equalsIgnoreCase(methodId)) {
			UniSdkUtils.i(TAG, params + "");
			String src = params.optString("src");
			if ("aiDetect4Login".equalsIgnoreCase(src)) {
				// loginDoneCode defaults to 0 when absent.
				int loginDoneCode = params.optInt("loginDoneCode", 0);
				LoginCallbackHelper.onAiDetectLoginDone(inst, loginDoneCode);
				contain = true;
			}
		} else if ("loginPluginCallback".equalsIgnoreCase(methodId)) {
			contain = true;
			int loginDoneCode = params.optInt("loginDoneCode", 0);
			// A non-zero code resets the common properties before that code is reported as the
			// real-name result.
			if (loginDoneCode != 0) {
				inst.resetCommonProp();
			}
			inst.jfCheckRealNameDone(loginDoneCode);
		}
		return contain;
	}

	public static boolean extendFuncForInner(SdkBase inst, Context context, String methodId, JSONObject params, Object... other) {
		boolean contain = false;
		// This always reports the ID as handled; the order continues only when the first extra
		// argument is an OrderInfo, and autoRegProduct defaults to false.
		if ("fromAiDetect".equalsIgnoreCase(methodId)) {
			if (other != null && other.length>=1 && other[0] instanceof OrderInfo) {
				inst.continueOrderSetting((OrderInfo) other[0], params.optBoolean("autoRegProduct"));
			}
			contain = true;
		}
		return contain;
	}
}
