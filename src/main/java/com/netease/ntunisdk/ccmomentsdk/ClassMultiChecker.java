/*
 * Looks up one value under several alternative keys, in order, using ClassChecker's typed reads
 * with the same default for every key. The first key whose value differs from the default wins. A
 * wrongly typed value under any key ends the search with null. If no key yields anything other
 * than the default, the default is returned.
 */
package com.netease.ntunisdk.ccmomentsdk;

import org.json.JSONObject;

public class ClassMultiChecker {

    public static String checkStringType(JSONObject object, String defaultValue, String... keys) {
        for (String key : keys) {
            String result = ClassChecker.checkStringType(object, key, defaultValue);
            if (result == null) return null;
            // A key that is present but equal to the default counts as absent. For example, with
            // default "none" and keys a then b, where a="none" and b="x", the result is "x".
            if (!defaultValue.equals(result)) {
                return result;
            }
        }
        return defaultValue;
    }

    public static JSONObject checkJSONObjectType(JSONObject object, JSONObject defaultValue, String... keys) {
        for (String key : keys) {
            JSONObject result = ClassChecker.checkJSONObjectType(object, key, defaultValue);
            if (result == null) return null;
            // The comparison is by reference, so only a missing key (which returns this very
            // default instance) moves on to the next key. Any present object is returned, even one
            // equal in content to the default.
            if (defaultValue != result) {
                return result;
            }
        }
        return defaultValue;
    }

    public static Float checkFloatType(JSONObject object, Float defaultValue, String... keys) {
        for (String key : keys) {
            Float result = ClassChecker.checkFloatType(object, key, defaultValue);
            if (result == null) return null;
            if (!defaultValue.equals(result)) {
                return result;
            }
        }
        return defaultValue;
    }

    public static Integer checkIntegerType(JSONObject object, Integer defaultValue, String... keys) {
        for (String key : keys) {
            Integer result = ClassChecker.checkIntegerType(object, key, defaultValue);
            if (result == null) return null;
            if (!defaultValue.equals(result)) {
                return result;
            }
        }
        return defaultValue;
    }

}
