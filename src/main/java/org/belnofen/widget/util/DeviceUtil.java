/*
 * Describes the device as a small JSON object of system name, model, device name and SDK level,
 * and can keep one such object in a private preferences file for later reads.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

public class DeviceUtil {
    private static final String DEVICE_CACHE = "[widget_sdk]device_cache";
    private static final String DEVICE_CONFIG = "[widget_sdk]device_cache";

    /**
     * The context is not used; values come from Build, with systemVersion as the integer API
     * level, not a release name.
     */
    public static JSONObject getDeviceConfig(Context context) {
        JSONObject result = new JSONObject();
        String deviceModel = Build.MODEL;
        String deviceName = Build.DEVICE;
        int systemVersion = Build.VERSION.SDK_INT;

        result.put("systemName", "android");
        result.put("deviceModel", deviceModel);
        result.put("deviceName", deviceName);
        result.put("systemVersion", systemVersion);
        return result;
    }


    public static void cacheDevice(Context context, JSONObject device) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DEVICE_CACHE, Context.MODE_PRIVATE).edit();
        editor.putString(DEVICE_CONFIG, device.toJSONString());
        editor.apply();
    }

    /**
     * With nothing cached the result is an empty object, not null.
     */
    public static JSONObject getCachedDevice(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_CACHE, Context.MODE_PRIVATE);
        String data = sharedPreferences.getString(DEVICE_CONFIG, "{}");
        return JSONObject.parseObject(data);
    }
}
