/*
 * Builds JSON objects from alternating key and value arguments, optionally adds a retCode field,
 * and serializes the result. A failure while building is logged, and whatever was built so far is
 * still returned.
 */
package com.netease.neox;

import android.util.Log;

import org.json.JSONObject;

/**
 * Utils for json
 */
public class JSONUtils {
    private static final String TAG = "JSONUtils";

    /**
     * Keys pass through String.valueOf. With an odd count the last key has no value, and the
     * out-of-range read is caught: ("a", 1, "b") gives {"a":1}.
     */
    public static JSONObject createJsonObj(final Object... keyvalues) {
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < keyvalues.length; i += 2) {
                obj.put(String.valueOf(keyvalues[i]), keyvalues[i + 1]);
            }
        } catch (Exception e) {
            Log.e(TAG, "create json obj failed: ", e);
        }

        return obj;
    }

    /**
     * retCode is put after the pairs, so it overwrites any retCode key among them.
     */
    public static JSONObject createJsonObjWithRetCode(final int code, final Object... keyvalues) {
        JSONObject obj = createJsonObj(keyvalues);
        try {
            obj.put("retCode", code);
        } catch (Exception e) {
            Log.e(TAG, "json obj put failed: ", e);
        }

        return obj;
    }

    public static String createJsonStrWithRetCode(final int code, final Object... keyvalues) {
        return createJsonObjWithRetCode(code, keyvalues).toString();
    }

    /**
     * For "timeout" the result holds reason "timeout" and retCode -1.
     */
    public static String createJsonStrWithFailedReason(final String str) {
        return createJsonStrWithRetCode(-1, "reason", str);
    }

    public static final String COMMON_SUC_RET = "{\"retCode\": 0}";
}
