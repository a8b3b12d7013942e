/* Stand-in for the UniSDK modules API (not available here): hands a caller's JSON to a UniSDK module and the answer
 * to the callback the caller added for that channel and module. The one module here is "permission", which answers
 * "requestPermission" from the app's real permission state, as the permission kit of the UniSDK stand-in does. */
package com.netease.ntunisdk.modules.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ModulesManager {
    private static final String TAG = "UniSDK ModulesManager";
    private static final ModulesManager inst = new ModulesManager();
    private final Map<String, ModulesCallback> callbacks = new HashMap<>();

    public static ModulesManager getInst() {
        return inst;
    }

    public synchronized void addModuleCallback(String channel, String moduleId, ModulesCallback callback) {
        callbacks.put(channel + "/" + moduleId, callback);
    }

    public void extendFunc(String channel, String moduleId, String json, Activity activity) {
        ModulesCallback callback;
        synchronized (this) {
            callback = callbacks.get(channel + "/" + moduleId);
        }
        try {
            JSONObject answer = new JSONObject(json);
            if (!"permission".equals(moduleId) || !"requestPermission".equals(answer.optString("methodId"))) {
                UniSdkUtils.w(TAG, "refused: " + moduleId + " " + json);
                return;
            }
            StringBuilder result = new StringBuilder();
            for (String name : answer.optString("permissionName").split(",")) {
                if (result.length() > 0) {
                    result.append(',');
                }
                result.append(activity.checkSelfPermission(name.trim()) == PackageManager.PERMISSION_GRANTED
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            }
            answer.put("respCode", 0);
            answer.put("result", result.toString());
            if (callback != null) {
                callback.extendFuncCallback(channel, answer.optString("methodId"), answer.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "refused, not JSON: " + json);
        }
    }
}
