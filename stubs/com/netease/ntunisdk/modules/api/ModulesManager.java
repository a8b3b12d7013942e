/* Stand-in for the UniSDK modules API (not available here): hands a caller's JSON to a UniSDK module and its answer
 * to the callback the caller added for that channel and module. The one module here is "permission", the permission
 * kit of the UniSDK stand-in. */
package com.netease.ntunisdk.modules.api;

import android.app.Activity;

import com.netease.ntunisdk.base.PermissionKit;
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
        if (!"permission".equals(moduleId)) {
            UniSdkUtils.w(TAG, "no module " + moduleId);
            return;
        }
        try {
            JSONObject request = new JSONObject(json);
            JSONObject answer = PermissionKit.answer(activity, request);
            if (callback != null) {
                callback.extendFuncCallback(channel, request.optString("methodId"), answer.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.toString());
        }
    }
}
