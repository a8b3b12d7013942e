/*
 * Reads typed values out of an org.json JSONObject and gives one of three results: the caller's
 * default when the key is absent, the value when its runtime type matches, and null when the type
 * does not match. Every typed helper passes through the generic checkClassType. It widens Integer
 * to Long or Double, because the parser stores small whole numbers as Integer. The Float helpers
 * read a Double and then narrow it. Other classes in this package treat a null result as a
 * parameter error.
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassChecker {
    private final static String TAG = ClassChecker.class.getSimpleName();

    //校验json里对应的key的合法类型，不合法则返回null，如果NULL表示检验成功，取默认值
    //Note: 兼容数字类型
    public static <T> T checkClassType(JSONObject object, String key, Class<T> clazz, T defaultValue) {
        // opt gives Java null only for a missing key. A JSON null is the JSONObject.NULL object,
        // which fails every cast below and so yields null rather than the default.
        Object value = object.opt(key);
        if (value == null) return defaultValue;
        try {
            T actualValue;
            // Only Integer is widened: {"v":3} read as Double gives 3.0 and read as Long gives 3L.
            // A Long read as Double, or a Double read as Long, still fails the cast.
            if (Double.class.equals(clazz) && value instanceof Integer) {
                actualValue = clazz.cast((double) (Integer) value);
            } else if (Long.class.equals(clazz) && value instanceof Integer) {
                actualValue = clazz.cast((long) (Integer) value);
            } else {
                // Class.cast throws ClassCastException on a mismatch, for example "5" (a String)
                // read as Integer, and the catch turns that into a null return.
                actualValue = clazz.cast(value);
            }
            return actualValue;
        } catch (Exception e) {
            CmLog.e(TAG, "checkClassType", e);
        }
        // Null here means the key is present but holds the wrong type, which is distinct from the
        // default returned for a missing key.
        return null;
    }

    /**
     * Without a default, a missing key and a wrongly typed value both come back as null, so
     * callers cannot tell them apart.
     */
    public static <T> T checkClassType(JSONObject object, String key, Class<T> clazz) {
        return checkClassType(object, key, clazz, null);
    }

    public static String checkStringType(JSONObject object, String key, String defaultValue) {
        return checkClassType(object, key, String.class, defaultValue);
    }

    public static String checkStringType(JSONObject object, String key) {
        return checkClassType(object, key, String.class);
    }

    public static Integer checkIntegerType(JSONObject object, String key, Integer defaultValue) {
        return checkClassType(object, key, Integer.class, defaultValue);
    }

    public static Integer checkIntegerType(JSONObject object, String key) {
        return checkClassType(object, key, Integer.class);
    }

    public static Long checkLongType(JSONObject object, String key, Long defaultValue) {
        return checkClassType(object, key, Long.class, defaultValue);
    }

    public static Long checkLongType(JSONObject object, String key) {
        return checkClassType(object, key, Long.class);
    }

    public static Double checkDoubleType(JSONObject object, String key, Double defaultValue) {
        return checkClassType(object, key, Double.class, defaultValue);
    }

    public static Double checkDoubleType(JSONObject object, String key) {
        return checkClassType(object, key, Double.class);
    }

    public static JSONObject checkJSONObjectType(JSONObject object, String key) {
        return checkClassType(object, key, JSONObject.class);
    }

    public static JSONObject checkJSONObjectType(JSONObject object, String key, JSONObject defaultValue) {
        return checkClassType(object, key, JSONObject.class, defaultValue);
    }

    public static JSONArray checkJSONArrayType(JSONObject object, String key) {
        return checkClassType(object, key, JSONArray.class);
    }

    public static JSONArray checkJSONArrayType(JSONObject object, String key, JSONArray defaultValue) {
        return checkClassType(object, key, JSONArray.class, defaultValue);
    }

    public static Boolean checkBooleanType(JSONObject object, String key, Boolean defaultValue) {
        return checkClassType(object, key, Boolean.class, defaultValue);
    }

    public static Boolean checkBooleanType(JSONObject object, String key) {
        return checkClassType(object, key, Boolean.class);
    }

    //Float浮点数特殊处理
    public static Float checkFloatType(JSONObject object, String key, Float defaultValue) {
        // The default is unboxed to double before the lookup. {"scale":2} goes Integer 2 → 2.0 →
        // 2.0f, and 1.5 becomes 1.5f.
        Double ret = checkClassType(object, key, Double.class, (double) defaultValue);
        return ret == null ? null : ret.floatValue();
    }

    public static Float checkFloatType(JSONObject object, String key) {
        // Null passes through unchanged, so a missing key and a wrongly typed value both give
        // null.
        Double ret = checkClassType(object, key, Double.class);
        return ret == null ? null : ret.floatValue();
    }

}
