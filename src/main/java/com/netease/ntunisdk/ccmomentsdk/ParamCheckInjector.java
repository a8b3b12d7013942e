/*
 * Wraps each ClassChecker typed read so that a null result is reported at once through
 * UniCallbackUtil.injectParamError, with the JSON key as the field name. The null is still
 * returned so the caller can stop. Variants with a default report only a wrongly typed value,
 * because a missing key yields the default. Variants without a default report both a missing key
 * and a wrong type.
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONObject;

public class ParamCheckInjector {

    /**
     * With a default of 0, {} gives 0 and no report. {"k":"1"} gives null and a report, because a
     * String is not an Integer.
     */
    public static Integer checkIntegerType(JSONObject jsonObject, String key, Integer defaultValue, UniCallbackInfo uniCbInfo) {
        Integer value = ClassChecker.checkIntegerType(jsonObject, key, defaultValue);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    public static Integer checkIntegerType(JSONObject jsonObject, String key, UniCallbackInfo uniCbInfo) {
        Integer value = ClassChecker.checkIntegerType(jsonObject, key);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    /**
     * ClassChecker widens Integer JSON values to Long, so {"k":7} passes as 7L.
     */
    public static Long checkLongType(JSONObject jsonObject, String key, Long defaultValue, UniCallbackInfo uniCbInfo) {
        Long value = ClassChecker.checkLongType(jsonObject, key, defaultValue);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    public static Long checkLongType(JSONObject jsonObject, String key, UniCallbackInfo uniCbInfo) {
        Long value = ClassChecker.checkLongType(jsonObject, key);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    /**
     * Only a parsed JSON true or false passes. The quoted string "true" is a String and is
     * reported.
     */
    public static Boolean checkBooleanType(JSONObject jsonObject, String key, Boolean defaultValue, UniCallbackInfo uniCbInfo) {
        Boolean value = ClassChecker.checkBooleanType(jsonObject, key, defaultValue);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    public static Boolean checkBooleanType(JSONObject jsonObject, String key, UniCallbackInfo uniCbInfo) {
        Boolean value = ClassChecker.checkBooleanType(jsonObject, key);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    /**
     * A missing key, a JSON array and a string under the key are all reported.
     */
    public static JSONObject checkJSONObjectType(JSONObject jsonObject, String key, UniCallbackInfo uniCbInfo) {
        JSONObject value = ClassChecker.checkJSONObjectType(jsonObject, key);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    public static JSONObject checkJSONObjectType(JSONObject jsonObject, String key, JSONObject defaultValue, UniCallbackInfo uniCbInfo) {
        JSONObject value = ClassChecker.checkJSONObjectType(jsonObject, key, defaultValue);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    /**
     * Numbers are not converted to text, so {"k":5} is reported under this check.
     */
    public static String checkStringType(JSONObject jsonObject, String key, String defaultValue, UniCallbackInfo uniCbInfo) {
        String value = ClassChecker.checkStringType(jsonObject, key, defaultValue);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    public static String checkStringType(JSONObject jsonObject, String key, UniCallbackInfo uniCbInfo) {
        String value = ClassChecker.checkStringType(jsonObject, key);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    /**
     * Integer values are accepted and widened, so {"k":1} becomes 1.0.
     */
    public static Double checkDoubleType(JSONObject jsonObject, String key, Double defaultValue, UniCallbackInfo uniCbInfo) {
        Double value = ClassChecker.checkDoubleType(jsonObject, key, defaultValue);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    public static Double checkDoubleType(JSONObject jsonObject, String key, UniCallbackInfo uniCbInfo) {
        Double value = ClassChecker.checkDoubleType(jsonObject, key);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    /**
     * Reads through ClassChecker's Double path and narrows the result, so 2 and 2.5 both pass as
     * floats.
     */
    public static Float checkFloatType(JSONObject jsonObject, String key, Float defaultValue, UniCallbackInfo uniCbInfo) {
        Float value = ClassChecker.checkFloatType(jsonObject, key, defaultValue);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

    public static Float checkFloatType(JSONObject jsonObject, String key, UniCallbackInfo uniCbInfo) {
        Float value = ClassChecker.checkFloatType(jsonObject, key);
        if (value == null) {
            UniCallbackUtil.injectParamError(uniCbInfo, key);//进行参数校验，不合法立即回调
        }
        return value;
    }

}
