/*
 * Builds JSON requests for a remote widget service and posts them to the configured "domain" plus
 * a path, in order to fetch a widget's view, report a click or report a jump. Each public entry
 * point first reads the game/role config, the device config and the auth config, and stops if any
 * of them is empty. It merges the three into one request and resolves the appId from the argument
 * or from the widget's stored config. It then adds defaults, language, uuid, battery data, the
 * cached designId, sdkVersion and the deeplink. View responses and their designId are cached in
 * SharedPreferences per appWidgetId. A failed view request falls back to the last cached view, and
 * later view, click and jump requests send the designId back.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class ViewUtil {

    /**
     * One SharedPreferences file holds both caches: for widget 42 the view JSON sits under key
     * "42" and the designId under "42_designId".
     */
    private static final String VIEW_CACHE = "[widget_sdk]view_cache";
    /**
     * Appended to the config's "domain" value to form the view request URL; CLICK_PATH and
     * JUMP_PATH are used the same way.
     */
    public static final String VIEW_PATH = "/widget/view";
    private static final String CLICK_PATH = "/widget/click";

    private static final String JUMP_PATH = "/widget/jump";



    /**
     * 获取微件
     * @param context 上下文
     * @param appWidgetId AppWidgetId
     * @param appId 可为空
     * @param widgetSize 微件大小
     * @param needCacheAppId 无appId配置时用于读取缓存appId
     * @return 微件
     */
    public static JSONObject getView(Context context, int appWidgetId, String appId, String widgetSize, String needCacheAppId) {
        // Missing config here yields an empty JSONObject, whereas the private overload returns
        // null when no appId can be resolved or the service reports the widget offline, so callers
        // see empty, null or a view.
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return new JSONObject();
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return new JSONObject();
        }
        // Auth is looked up by the gameId and roleId read from config; if config lacks either key,
        // getString passes null.
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return new JSONObject();
        }
        return getView(context, config, deviceConfig, authConfig, appWidgetId, appId, widgetSize, needCacheAppId);
    }

    /**
     * 获取微件
     * @param context 上下文
     * @param config 游戏/角色信息
     * @param deviceConfig 设备信息
     * @param authConfig 鉴权信息
     * @param appWidgetId AppWidgetId
     * @param appId 可为空
     * @param widgetSize 微件大小
     * @param needCacheAppId 无appId配置时用于读取缓存appId
     * @return 微件
     */
    private static JSONObject getView(Context context,
                                      JSONObject config,
                                      JSONObject deviceConfig,
                                      JSONObject authConfig,
                                      int appWidgetId,
                                      String appId,
                                      String widgetSize,
                                      String needCacheAppId) {
        // Merge order matters: on a duplicate key, deviceConfig overrides config and authConfig
        // overrides both, e.g. a "roleId" in authConfig replaces the one from config in the
        // request.
        JSONObject requestParam = new JSONObject();
        requestParam.putAll(config);
        requestParam.putAll(deviceConfig);
        requestParam.putAll(authConfig);

        // An explicit appId is stored as this widget's config so later calls without one can
        // resolve it; this config carries no "extra", so nothing extra is merged on this path.
        if (appId != null && !appId.isEmpty()) {
            JSONObject appWidgetConfig = new JSONObject();
            appWidgetConfig.put("appId", appId);
            AppUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
        } else {
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                // Fallback when the widget has no stored config: take the appId cached under
                // needCacheAppId, store it as the widget's config, then ask AppUtil to remove that
                // cached entry.
                String cachedAppId = AppUtil.getCachedAppId(context, needCacheAppId);
                if (cachedAppId == null || cachedAppId.isEmpty()) {
                    Log.i("[widget_sdk]", "cachedAppId is empty");
                    // Returns null rather than an empty object, so no request is sent and no cache
                    // is touched.
                    return null;
                }
                appWidgetConfig = new JSONObject();
                appWidgetConfig.put("appId", cachedAppId);
                AppUtil.setAppWidgetConfig(context, appWidgetId, appWidgetConfig);
                AppUtil.removeCachedAppId(context, needCacheAppId, cachedAppId);
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return null;
            }
            // "extra" is stored as JSON text; once parsed, its keys override same-named keys from
            // config, device and auth, and a null parse result is skipped.
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    requestParam.putAll(extra);
                }
            }
        }
        // Set after extra is merged, so an "appId" inside extra cannot replace the resolved one.
        requestParam.put("appId", appId);

        // -1 is the "never cached" default from getCachedDesignId, so a widget's first view
        // request omits designId.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            requestParam.put("designId", designId);
        }

        // 设置默认参数
        if (!requestParam.containsKey("server")) {
            // Only filled when absent, so a server or roleId coming from config, device, auth or
            // extra is kept; roleId is handled the same way.
            requestParam.put("server", "");
        }
        if (!requestParam.containsKey("roleId")) {
            requestParam.put("roleId", "");
        }
        // These keys are always written and override any same-named merged key; only the view
        // request sends "size".
        requestParam.put("size", widgetSize);
        requestParam.put("mode", "view");
        requestParam.put("language", LangUtil.getLang(context));
        requestParam.put("uuid", UuidUtil.getUuid(context));

        // 设备电量相关信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Battery data is only added on API 26 and later; on older devices the request has no
            // batteryLevel or batteryState keys.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            requestParam.put("batteryLevel", currentLevel);
            requestParam.put("batteryState", status);
        }

        requestParam.put("sdkVersion", 3);
        // Deeplink is looked up for this app's own package and the named activity, and is sent
        // even if the lookup yields null.
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        requestParam.put("deeplink", deeplink);

        // 记录微件添加时间
        WidgetApiUtil.updateWidgetAdded(
                context,
                config.getString("server"),
                config.getString("roleId"),
                appId);

        // 开始请求
        JSONObject result = HttpUtil.sendPost(config.getString("domain") + VIEW_PATH, requestParam.toJSONString(), null);

        // A null result, a missing statusCode or any status other than 200 counts as failure and
        // returns the last cached view, which is an empty object if none was ever cached.
        if (result == null
                || !result.containsKey("statusCode")
                || result.getIntValue("statusCode") != 200) {
            Log.i("[widget_sdk]", "get view error :" + JSONObject.toJSONString(result));
            return getCachedView(context, appWidgetId);
        }
        // On success the response must carry "data"; an offline widget returns null and leaves
        // both caches untouched.
        JSONObject responseData = result.getJSONObject("data");
        boolean online = responseData.getBoolean("online");
        if (!online) {
            Log.i("[widget_sdk]", "offline: " + appWidgetId);
            return null;
        }
        JSONObject view = responseData.getJSONObject("view");
        // The designId is cached first, so the next view, click or jump request for this widget
        // sends it back; the view then replaces the cached fallback.
        cacheDesignId(context, appWidgetId, responseData.getLong("designId"));
        cacheView(context, appWidgetId, view);
        return view;
    }

    /**
     * 缓存微件视图数据
     * @param context 上下文实例
     * @param appWidgetId 微件ID
     * @param viewData 视图数据JSON对象
     */
    public static void cacheView(Context context, int appWidgetId, JSONObject viewData) {
        // apply() writes in the background and replaces any earlier view stored for the same
        // widget.
        SharedPreferences.Editor editor = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE).edit();
        editor.putString(String.valueOf(appWidgetId), viewData.toJSONString());
        editor.apply();
    }

    /**
     * 获取缓存的微件视图数据
     * @param context 上下文实例
     * @param appWidgetId 微件ID
     * @return 缓存的视图数据JSON对象，如果未找到则返回空JSON对象
     */
    public static JSONObject getCachedView(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        // "{}" as the default makes a missing entry parse to an empty JSONObject rather than null.
        return JSONObject.parseObject(sharedPreferences.getString(String.valueOf(appWidgetId), "{}"));
    }

    /**
     * 缓存下发数据设计ID
     * @param context 上下文实例
     * @param appWidgetId 微件ID
     * @param designId 下发数据设计ID
     */
    private static void cacheDesignId(Context context, int appWidgetId, Long designId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE).edit();
        // The Long is unboxed by putLong, and the key suffix keeps it apart from the view entry
        // for the same widget.
        editor.putLong(appWidgetId + "_designId", designId);
        editor.apply();
    }

    /**
     * 获取缓存的下发数据设计ID
     * @param context 上下文实例
     * @param appWidgetId 微件ID
     * @return 缓存的下发数据设计ID，如果未找到则返回 -1
     */
    public static Long getCachedDesignId(Context context, int appWidgetId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIEW_CACHE, Context.MODE_PRIVATE);
        // -1 is returned when nothing is stored; callers compare against it to decide whether to
        // send designId.
        return sharedPreferences.getLong(appWidgetId + "_designId", -1);
    }

    /**
     * 发送点击事件
     * @param context 上下文实例
     * @param appWidgetId 微件ID
     * @param appId 可为空
     * @param dataKey 数据键
     */
    public static void click(Context context, int appWidgetId, String appId, String dataKey) {
        // Builds its request the same way as getView, with two differences: there is no
        // cached-appId fallback, and every missing piece just logs and returns. A passed appId is
        // not stored and skips extra.
        Log.i("[widget_sdk]", "click: " + appWidgetId + "_" + appId + "_" + dataKey);
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return;
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }
        JSONObject requestParam = new JSONObject();
        requestParam.putAll(config);
        requestParam.putAll(deviceConfig);
        requestParam.putAll(authConfig);

        if (appId == null || appId.isEmpty()) {
            // Without a stored config the click is dropped, since nothing here can recover the
            // appId.
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }
            // Keys from the parsed extra override same-named keys from config, device and auth in
            // the click request.
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    requestParam.putAll(extra);
                }
            }

        }
        // Written after extra is merged, so the resolved appId always wins.
        requestParam.put("appId", appId);
        // 设置默认参数
        if (!requestParam.containsKey("server")) {
            requestParam.put("server", "");
        }
        if (!requestParam.containsKey("roleId")) {
            requestParam.put("roleId", "");
        }
        // A click sends dataKey and mode "click" but no "size".
        requestParam.put("dataKey", dataKey);
        requestParam.put("mode", "click");
        requestParam.put("language", LangUtil.getLang(context));
        requestParam.put("uuid", UuidUtil.getUuid(context));

        // 设备电量相关信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later the click carries the same battery fields as the view request.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            requestParam.put("batteryLevel", currentLevel);
            requestParam.put("batteryState", status);
        }

        // Sends the designId cached by the last successful view response, if any.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            requestParam.put("designId", designId);
        }
        requestParam.put("sdkVersion", 3);
        // Uses the same deeplink lookup as getView, for this app's package and the named activity.
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        requestParam.put("deeplink", deeplink);

        // 开始请求
        JSONObject result = HttpUtil.sendPostAsyncBlock(config.getString("domain") + CLICK_PATH, requestParam.toJSONString(), null);
        // The result is only logged; a click caches nothing and returns nothing to the caller.
        if (result == null || !result.containsKey("statusCode") || result.getIntValue("statusCode") != 200) {
            Log.i("[widget_sdk]", "click failed:" + JSONObject.toJSONString(result));
        } else {
            Log.i("[widget_sdk]", "click success:" + JSONObject.toJSONString(result));
        }
    }


    /**
     * 跳转
     * @param context 上下文实例
     * @param appWidgetId 微件ID
     * @param appId 可为空
     * @param dataKey 数据键
     * @param url 跳转url
     */
    public static void jump(Context context, int appWidgetId, String appId, String dataKey, String url) {
        // Goes through the same config, device and auth checks as click, and also returns quietly
        // if any is empty.
        Log.i("[widget_sdk]", "click: " + appWidgetId + "_" + appId + "_" + dataKey);
        JSONObject config = WidgetApiUtil.getConfig(context);
        if (config == null || config.isEmpty()) {
            Log.i("[widget_sdk]", "config is empty");
            return;
        }
        JSONObject deviceConfig = WidgetApiUtil.getDeviceConfig(context);
        if (deviceConfig == null || deviceConfig.isEmpty()) {
            Log.i("[widget_sdk]", "device config is empty");
            return;
        }
        JSONObject authConfig = AuthUtil.getAuthConfig(config.getString("gameId"), config.getString("roleId"));
        if (authConfig == null || authConfig.isEmpty()) {
            Log.i("[widget_sdk]", "auth config is empty");
            return;
        }
        JSONObject requestParam = new JSONObject();
        requestParam.putAll(config);
        requestParam.putAll(deviceConfig);
        requestParam.putAll(authConfig);

        if (appId == null || appId.isEmpty()) {
            // As with click, there is no cached-appId fallback; without a stored widget config the
            // jump is not reported.
            JSONObject appWidgetConfig = AppUtil.getAppWidgetConfig(context, appWidgetId);
            if (appWidgetConfig == null || appWidgetConfig.isEmpty()) {
                Log.i("[widget_sdk]", "AppWidgetConfig is empty");
                return;
            }
            appId = appWidgetConfig.getString("appId");
            if (appId == null || appId.isEmpty()) {
                Log.i("[widget_sdk]", "appId is empty");
                return;
            }
            // Parsed extra keys override merged config, device and auth values before appId is
            // set.
            if (appWidgetConfig.containsKey("extra")) {
                JSONObject extra = JSONObject.parseObject(appWidgetConfig.getString("extra"));
                if (extra != null) {
                    requestParam.putAll(extra);
                }
            }
        }
        requestParam.put("appId", appId);
        // 设置默认参数
        if (!requestParam.containsKey("server")) {
            requestParam.put("server", "");
        }
        if (!requestParam.containsKey("roleId")) {
            requestParam.put("roleId", "");
        }
        requestParam.put("dataKey", dataKey);
        // A jump sends mode "jump" along with the dataKey, and also the url added below.
        requestParam.put("mode", "jump");
        requestParam.put("language", LangUtil.getLang(context));
        requestParam.put("uuid", UuidUtil.getUuid(context));

        // 设备电量相关信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Battery fields are added on API 26 and later, matching the view and click requests.
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            int currentLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            int status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            requestParam.put("batteryLevel", currentLevel);
            requestParam.put("batteryState", status);
        }

        // Sends the designId cached by the last successful view response, as click does.
        Long designId = getCachedDesignId(context, appWidgetId);
        if (designId != -1) {
            requestParam.put("designId", designId);
        }
        requestParam.put("sdkVersion", 3);
        // Drops the first "#visionwidget_" marker and everything after it, e.g.
        // "page#visionwidget_7" becomes "page"; a url without the marker is sent unchanged.
        if (url != null && url.contains("#visionwidget_")) {
            url = url.split("#visionwidget_")[0];
        }
        // A null url is written as is.
        requestParam.put("url", url);
        String deeplink = PackageUtils.getCachedDeeplink(context, context.getPackageName(), "com.netease.ntunisdk.base.deeplink.UniDeepLinkActivity");
        // The deeplink lookup matches click and view; the jump post that follows gets no result
        // back here.
        requestParam.put("deeplink", deeplink);

        // 开始请求
        HttpUtil.sendPostAsync(config.getString("domain") + JUMP_PATH, requestParam.toJSONString(), null);
    }


}
