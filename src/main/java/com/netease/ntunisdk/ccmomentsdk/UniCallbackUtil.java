/*
 * Static helpers that write result fields into a reply JSON or a UniCallbackInfo. Delivery status
 * (respCode, respMsg) is kept apart from the operation's outcome (errorCode, errorMsg).
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class UniCallbackUtil {

    private final static String TAG = "UniCallbackUtil";

    public static void injectRespInfo(JSONObject jsonObject, int code, String msg) throws JSONException {
        jsonObject.put("respCode", code);
        jsonObject.put("respMsg", msg);
    }

    public static void injectRespSuccess(JSONObject jsonObject) throws JSONException {
        jsonObject.put("respCode", 0);
        jsonObject.put("respMsg", "success");
    }

    public static void injectNoError(JSONObject jsonObject) throws JSONException {
        jsonObject.put("errorCode", 0);
        jsonObject.put("errorMsg", "");
    }

    /**
     * Marks an uncaught exception with respCode 999 and the class name joined to the message, e.g.
     * "java.io.IOException:disk full"; a null message appears as "null".
     */
    public static void injectExceptionInfo(JSONObject jsonObject, Exception e) throws JSONException {
        jsonObject.put("respCode", 999);
        jsonObject.put("respMsg", e.getClass().getName() + ":" + e.getMessage());
    }

    public static void injectErrorInfo(JSONObject jsonObject, int code, String msg) throws JSONException {
        jsonObject.put("errorCode", code);
        jsonObject.put("errorMsg", msg);
    }

    public static void injectParamError(UniCallbackInfo info, String errorParamName) {
        // respCode 2 marks a bad parameter, and the message names the offending field.
        info.respCode = 2;
        info.respMsg = "参数错误，请检查：" + errorParamName;
    }

}
