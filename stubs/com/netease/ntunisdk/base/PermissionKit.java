/* Stand-in for the UniSDK permission kit (not available here), channel "netease_permission_kit": answers
 * "requestPermission" from the app's real permission state, without asking the user. The "result" holds each named
 * permission's state (0 granted, -1 denied), comma-separated; a request with "isCallGame" goes back with the answer
 * to the module named by "requestChannel". */
package com.netease.ntunisdk.base;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionKit extends SdkBase {
    private static final String TAG = "UniSDK PermissionKit";
    public static final String CHANNEL = "netease_permission_kit";

    PermissionKit(Context context) {
        super(context);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void extendFunc(String json) {
        try {
            JSONObject request = new JSONObject(json);
            if (!CHANNEL.equals(request.optString("channel"))
                    || !"requestPermission".equals(request.optString("methodId"))) {
                return;
            }
            JSONObject answer = answer(myCtx, request);
            if (request.optBoolean("isCallGame")) {
                answer.put("channel", request.optString("requestChannel"));
                SdkMgr.getInst().ntExtendFunc(answer.toString());
            }
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, e.toString());
        }
    }

    /** The request with its "result", "respCode" and "respMsg". */
    public static JSONObject answer(Context context, JSONObject request) throws JSONException {
        StringBuilder result = new StringBuilder();
        for (String permission : request.optString("permissionName").split(",")) {
            if (result.length() > 0) {
                result.append(',');
            }
            result.append(context.checkSelfPermission(permission.trim()));
        }
        JSONObject answer = new JSONObject(request.toString());
        answer.put("result", result.toString());
        answer.put("respCode", 0);
        answer.put("respMsg", "success");
        return answer;
    }
}
