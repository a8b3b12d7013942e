/*
 * Builds flat JSON command strings. Each method puts the command name under "cmd", adds one or
 * more int or string entries, and returns the serialized object. Any JSONException is rethrown
 * unchecked, so callers get a RuntimeException rather than a checked error.
 */
package com.netease.cc.utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandHelper {

    /**
     * Example: ("seek", "pos", 5) yields {"cmd":"seek","pos":5}. A key equal to "cmd" would
     * replace the command name.
     */
    public static String BuildCommandWithInt(String cmd,String key,int value) {
        JSONObject root = new JSONObject();
        try {
            root.put("cmd", cmd);
            root.put(key,value);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return root.toString();
    }

    public static String BuildCommandWithInts(String cmd,Map<String, Integer> params) {
        JSONObject root = new JSONObject();
        try {
            root.put("cmd", cmd);
            // Entries are put after "cmd", so a map key named "cmd" overwrites it, and a null map
            // value leaves that key out.
            for(String key : params.keySet())
            {
                root.put(key,params.get(key));
            }
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return root.toString();
    }



    public static String BuildCommandWithString(String cmd,String key,String value) {
        JSONObject root = new JSONObject();
        try {
            root.put("cmd", cmd);
            root.put(key,value);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return root.toString();
    }

    public static String BuildCommandWithStrings(String cmd,Map<String, String> params) {
        JSONObject root = new JSONObject();
        try {
            root.put("cmd", cmd);
            for(String key : params.keySet())
            {
                root.put(key,params.get(key));
            }
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return root.toString();
    }
}
