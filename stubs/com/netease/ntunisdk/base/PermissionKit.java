/* Stand-in for the UniSDK permission kit (channel "netease_permission_kit", not available here): answers a
 * "requestPermission" call from the app's real permission state, with no dialog. The reply is the request with
 * respCode 0 and "result", one grant code per name in "permissionName" (0 granted, -1 denied), and goes to the
 * module named by "requestChannel" as its extendFunc call. */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

class PermissionKit {
    static final String CHANNEL = "netease_permission_kit";
    private static final String TAG = "UniSDK PermissionKit";

    static void request(String json, Context context) {
        try {
            JSONObject reply = new JSONObject(json);
            if (!"requestPermission".equals(reply.optString("methodId")) || context == null) {
                UniSdkUtils.w(TAG, "refused: " + json);
                return;
            }
            StringBuilder result = new StringBuilder();
            for (String name : reply.optString("permissionName").split(",")) {
                if (result.length() > 0) {
                    result.append(',');
                }
                result.append(context.checkSelfPermission(name.trim()) == PackageManager.PERMISSION_GRANTED
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            }
            String requestChannel = reply.optString("requestChannel");
            reply.put("channel", requestChannel);
            reply.put("respCode", 0);
            reply.put("result", result.toString());
            SdkBase module = SdkMgr.modules.get(requestChannel);
            if (module == null) {
                UniSdkUtils.w(TAG, "no module for requestChannel " + requestChannel);
                return;
            }
            module.extendFunc(reply.toString());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "refused, not JSON: " + json);
        }
    }
}
