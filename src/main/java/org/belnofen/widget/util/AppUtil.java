/*
 * Builds the widget list request from the widget config, device details, signed auth fields,
 * locale, device id and battery state, and posts it to the configured domain. It keeps each answer
 * by size in a private preferences file, so a failed request can fall back to the last good list.
 * The same APP_CACHE file also maps each widget id to its saved config and each appId to the
 * widget ids showing it. A second file keeps a per-appId stack of paths whose newest entry is read
 * back, and cache reads fall back to an empty array or object when a key is absent.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class AppUtil {
    private static final String LIST_PATH = "/widget/list";
    /**
     * One preferences file holds three kinds of keys: a size for a cached list, a widget id as
     * text for a widget config, and an appId for its widget id array, so these values share one
     * key space.
     */
    private static final String APP_CACHE = "[widget_sdk]app_cache";
    public static final String APPID_CACHE = "[widget_sdk]appId_cache";

    /**
     * Returns an empty array, with no request and no cache read, when the widget config, device
     * config or auth config is missing or empty; otherwise returns the network answer, or the
     * cached list for size when the answer is not a statusCode 200 body.
     */
    public static JSONArray getAppList(Context context, String size) {
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return new JSONArray();
        }

        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return new JSONArray();
        }

        // The auth fields are signed with the config's gameId as code and its roleId.
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return new JSONArray();
        }

        // putAll runs in this order, so a key found in more than one source takes the auth value
        // over the device value over the config value, and the fields put after these three
        // override all of them.
        JSONObject param = new JSONObject();
        param.putAll(config);
        param.putAll(deviceConfig);
        param.putAll(authConfig);
        param.put("size", size);
        param.put("language", LangUtil.getLang(context));
        param.put("uuid", UuidUtil.getUuid(context));

        // Battery level and charging status are only sent from API level 26 on; older devices omit
        // both keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int batteryState = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            param.put( "batteryLevel", batteryLevel);
            param.put( "batteryState", batteryState);
        }
        param.put("sdkVersion", 3);
        // Waits about three seconds for the background post; a timeout, HTTP error or parse
        // failure yields null and takes the cache branch.
        JSONObject jsonObject = HttpUtil.sendPostAsyncBlock(config.getString("domain") + LIST_PATH, param.toJSONString(), null);
        // Success needs both HTTP 200 inside the helper and a statusCode of 200 in the body; only
        // then is data written over the cached list for this size.
        if (jsonObject != null && jsonObject.containsKey("statusCode") && jsonObject.getIntValue("statusCode") == 200) {
            JSONArray array = jsonObject.getJSONArray("data");
            cacheAppList(context, size, array);
            return array;
        } else{
            Log.i("[widget_sdk]", "get app list error :" + JSONObject.toJSONString(jsonObject));
            // load by cache
            return getCachedAppList(context, size);
        }
    }

    /**
     * Overwrites any earlier list for the same size; apply updates the in-memory values at once
     * and writes to disk later.
     */
    public static void cacheAppList(Context context, String size, JSONArray appList) {
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE).edit();
        editor.putString(size, appList.toJSONString());
        editor.apply();
    }

    public static JSONArray getCachedAppList(Context context, String size) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        // A size never cached yields an empty array rather than null.
        String data = sharedPreferences.getString(size, "[]");
        return JSONObject.parseArray(data);
    }

    /**
     * The config write and the appId mapping go through one editor and land together on apply; a
     * widget id already listed for the appId is not added again, so calling this twice for one
     * widget keeps a single entry.
     */
    public static void setAppWidgetConfig(Context context, int widgetId, JSONObject widgetConfig) {
        // module:[widgetId, widgetId, widgetId]
        //设置小组件-模块的映射
        SharedPreferences sharedPreferences = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        //  1.保留widget配置
        editor.putString(String.valueOf(widgetId), widgetConfig.toJSONString());
        //  2.保留模块映射
        String appId = widgetConfig.getString("appId");
        JSONArray array = JSONObject.parseArray(sharedPreferences.getString(appId, "[]"));
        if (!array.contains(widgetId)) {
            array.add(widgetId);
            editor.putString(appId, array.toJSONString());
        }
        editor.apply();
    }

    /**
     * An unknown widget id yields an empty object, not null.
     */
    public static JSONObject getAppWidgetConfig(Context context, int widgetId) {
        String widgetData = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE)
                .getString(String.valueOf(widgetId), "{}");
        return JSONObject.parseObject(widgetData);
    }

    public static JSONArray getAppWidgetIds(Context context, String appId) {
        // String.valueOf turns a null appId into the key "null"; with no entry the result is an
        // empty array.
        String widgetData = context.getSharedPreferences(APP_CACHE, Context.MODE_PRIVATE)
                .getString(String.valueOf(appId), "[]");
        return JSONObject.parseArray(widgetData);
    }

    /**
     * Appends lastPath without checking for duplicates, so the array works as a stack whose newest
     * entry getCachedAppId returns: after pushing a then b, the read gives b.
     */
    public static void cacheAppId(Context context, String appId, String lastPath){
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        JSONArray jsonArray = JSONObject.parseArray(sharedPreferences.getString(appId, "[]"));
        jsonArray.add(lastPath);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appId, jsonArray.toJSONString());
        editor.apply();
    }

    public static String getCachedAppId(Context context, String appId){
        JSONArray jsonArray = JSONObject.parseArray(context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE)
                .getString(appId, "[]"));
        if (jsonArray == null || jsonArray.isEmpty()){
            return null;
        }
        // The last element is the most recently pushed path.
        return jsonArray.getString(jsonArray.size() - 1);
    }

    /**
     * Removes only the first occurrence of lastPath: from [a, b, a], removing a leaves [b, a], so
     * the newest entry read back is still a.
     */
    public static void removeCachedAppId(Context context, String appId, String lastPath){
        SharedPreferences sharedPreferences = context.getSharedPreferences(APPID_CACHE, Context.MODE_PRIVATE);
        JSONArray jsonArray = JSONObject.parseArray(sharedPreferences.getString(appId, "[]"));
        if (jsonArray == null || jsonArray.isEmpty()){
            return;
        }
        jsonArray.remove(lastPath);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(appId, jsonArray.toJSONString());
        editor.apply();
    }
}
