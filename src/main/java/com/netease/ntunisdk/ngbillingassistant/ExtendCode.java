package com.netease.ntunisdk.ngbillingassistant;

import com.netease.ntunisdk.base.function.ExtendResponse;

import org.json.JSONObject;

/**
 * The reply codes of the billing assistant: the base's ExtendResponse.ExtendCode, written straight
 * into a reply JSON.
 */
public final class ExtendCode {
    /**
     * Same objects as the base's constants, so == between them holds.
     */
    public static final ExtendResponse.ExtendCode SUCCESS = ExtendResponse.ExtendCode.SUCCESS;
    public static final ExtendResponse.ExtendCode NO_EXIST_METHOD = ExtendResponse.ExtendCode.NO_EXIST_METHOD;
    public static final ExtendResponse.ExtendCode PARAM_ERROR = ExtendResponse.ExtendCode.PARAM_ERROR;
    public static final ExtendResponse.ExtendCode UNKNOWN_ERROR = ExtendResponse.ExtendCode.UNKNOWN_ERROR;

    private ExtendCode() {
    }

    /**
     * Writes respCode and respMsg into json.
     */
    public static void formatResult(JSONObject json, ExtendResponse.ExtendCode code) {
        // A null code throws before the first put and is caught, leaving json unchanged.
        try {
            json.put("respCode", code.getCode());
            json.put("respMsg", code.getDescribe());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
