/*
 * Carries one extend-function request: the raw JSON text, the parsed JSONObject that response
 * helpers modify in place, a generated id, optional extra data and at most one of two result
 * callbacks. doCb delivers the result through whichever callback is set: the text callback gets
 * the current JSON, and the byte callback gets the byte-call model's fields.
 */
package com.netease.ntunisdk.base.model;

import com.netease.ntunisdk.base.OnExtendFuncByteListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONObject;

public class JsonContext {
    public static final String TAG = "JsonContext";
    public String originJson;// 原始json
    /**
     * Null when originJson is not valid JSON, because the constructor logs the parse failure
     * instead of throwing; formatResult and doCb then fail on this null, and each catches the
     * exception.
     */
    public JSONObject json;
    /**
     * Read only by doCb for the byte callback; the constructors never set it.
     */
    public ExtendFuncByteCallModel extendFuncByteCallModel;
    public OnExtendFuncListener cb;
    public OnExtendFuncByteListener cb2;
    public String extendFuncId;
    public Object[] extraData;

    public JsonContext(String originJson, OnExtendFuncListener cb) {
        this(originJson, null, cb, null);
    }

    public JsonContext(String originJson, OnExtendFuncByteListener cb2) {
        this(originJson, null, null, cb2);// 调用四参构造函数
    }

    public JsonContext(String originJson, Object[] extraData, OnExtendFuncListener cb, OnExtendFuncByteListener cb2) {
        // cb and cb2 may not both be set. Both being null is accepted, and in that case doCb
        // delivers nothing.
        if (cb != null && cb2 != null) {
            throw new IllegalArgumentException("cb and cb2 are mutually exclusive and cannot both be set");
        }
        this.originJson = originJson;
        this.extraData = extraData;
        this.cb = cb;
        this.cb2 = cb2;

        try {
            this.json = new JSONObject(originJson);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "Failed to parse JSON: " + e.getMessage());
        }

        try {
            // The id is the current time in milliseconds, a hyphen and then a random UUID.
            this.extendFuncId = System.currentTimeMillis() + "-" + UUID.randomUUID().toString();
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "Failed to generate extendFuncId: " + e.getMessage());
        }
    }


    public void doCb() {
        try {
            // Both fields are public, so exclusivity is checked again here; the exception is
            // caught below and printed, so neither callback runs.
            if (cb != null && cb2 != null) {
                throw new IllegalArgumentException("Error: Both cb and cb2 exist simultaneously, violating mutual exclusion principle");
            }
            if (cb != null) {
                // Sends the current JSON, including any respCode or errorCode written after
                // construction, not originJson.
                cb.onExtendFuncCall(json.toString());
            }
            if (cb2 != null && extendFuncByteCallModel != null) {
                cb2.onExtendFuncByteCall(extendFuncByteCallModel.getJson(), extendFuncByteCallModel.getB(),
                        extendFuncByteCallModel.getLength());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "JsonContext{" +
                "originJson='" + originJson + '\'' +
                ", json=" + json +
                ", extendFuncByteCallModel=" + extendFuncByteCallModel +
                ", cb=" + cb +
                ", cb2=" + cb2 +
                ", extendFuncId='" + extendFuncId + '\'' +
                ", extraData=" + Arrays.toString(extraData) +
                '}';
    }
}
