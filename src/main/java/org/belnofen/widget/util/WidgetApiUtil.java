/*
 * Keeps SDK configuration, a click-callback class name and a record of added widgets in three
 * private SharedPreferences stores, and drives home-screen widget refreshes and pin requests
 * through AppWidgetManager. Each refresh path ends the same way: it resolves a Provider subclass
 * from a class name or class object, builds a fresh instance by reflection, and calls its update
 * method with the widget ids to redraw. The configuration setters merge keys into one shared
 * store, so a later call such as setLogin adds to what setUp wrote rather than replacing it.
 * Several lookups depend on the Android version and do nothing or return false on older devices.
 */
package org.belnofen.widget.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import org.belnofen.widget.provider.Provider;

/**
 * All members are static and no state is held in memory; everything that persists lives in the
 * SharedPreferences files named below.
 */
public class WidgetApiUtil {
    /**
     * Keys inside the config store; the JSON-based setters write under these same names, so
     * getConfig returns them alongside any extra keys a JSON config supplied.
     */
    private static final String GAME_ID = "gameId";
    private static final String SERVER = "server";
    private static final String ROLE_ID = "roleId";
    private static final String EXTRA = "extra";
    private static final String ON_CLICK_CLASS = "onClickClass";
    private static final String ENV = "env";
    private static final String SDK_VERSION = "sdkVersion";
    private static final String DOMAIN = "domain";
    /**
     * Names of the SharedPreferences files, public so other code can open the same stores.
     */
    public static final String CONFIG_CACHE = "[widget_sdk]config_cache";
    public static final String CALLBACK_CACHE = "[widget_sdk]config_callback";
    /**
     * Only the presence of a key matters in this store; values are written as empty strings.
     */
    public static final String WIDGET_ADDED_CACHE = "[widget_sdk]widget_added_cache";

    /**
     * Overwrites all seven fixed keys in one edit; a null argument counts as removing that key in
     * SharedPreferences.
     */
    public static void setConfig(Context context, String domain, String env, String gameId, String server, String roleId, String extra, String sdkVersion) {
        SharedPreferences configCache = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = configCache.edit();
        editor.putString(DOMAIN, domain);
        editor.putString(ENV, env);
        editor.putString(GAME_ID, gameId);
        editor.putString(SERVER, server);
        editor.putString(ROLE_ID, roleId);
        editor.putString(EXTRA, extra);
        editor.putString(SDK_VERSION, sdkVersion);
        // apply persists asynchronously, while reads through the same SharedPreferences instance
        // see the new values at once.
        editor.apply();
    }

    /**
     * Merges a JSON object into the config store key by key; keys absent from the object keep
     * their old values, and null or empty input changes nothing.
     */
    public static void setConfig(Context context, String config) {
        Log.i("[widget_sdk]", String.valueOf(config));
        if (config != null && !config.isEmpty()) {
            JSONObject configObject = JSONObject.parseObject(config);
            SharedPreferences configCache = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = configCache.edit();
            for (String key : configObject.keySet()) {
                // getString turns non-string JSON values into text, so {"gameId": 12} is stored as
                // the string "12".
                editor.putString(key, configObject.getString(key));
            }
            editor.apply();
        }
    }

    public static JSONObject getConfig(Context context) {
        SharedPreferences configCache = context.getSharedPreferences(CONFIG_CACHE, Context.MODE_PRIVATE);
        // Round-trips the stored map through JSON text to return a separate JSONObject; changing
        // it does not touch the store.
        return JSONObject.parseObject(JSONObject.toJSONString(configCache.getAll()));
    }

    /**
     * Stores only a class name; nothing here loads or checks it.
     */
    public static void setOnWidgetClickCallback(Context context, String cls) {
        Log.i("[widget_sdk]", "setOnWidgetClickCallback: " + cls);
        SharedPreferences callbackCache = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = callbackCache.edit();
        editor.putString(ON_CLICK_CLASS, cls);
        editor.apply();
    }

    public static String getOnWidgetClickCallback(Context context) {
        SharedPreferences callbackCache = context.getSharedPreferences(CALLBACK_CACHE, Context.MODE_PRIVATE);
        // Returns "" when no callback has been set.
        return callbackCache.getString(ON_CLICK_CLASS, "");
    }

    /**
     * Redraws every widget that AppUtil lists for the appId with a single update call.
     */
    public static void updateWidgetByAppId(Context context, String appId) {
        Log.i("[widget_sdk]", "updateWidgetByAppId: " + appId);
        try {
            JSONArray appWidgetIds = AppUtil.getAppWidgetIds(context, appId);
            if (appWidgetIds == null || appWidgetIds.isEmpty()) {
                Log.e("[widget_sdk]", "appId:" + appId + " appWidgetIds is empty");
                return;
            }
            // update takes an int[], so the JSON ids are copied over; [5, 9] becomes {5, 9}.
            int[] appWidgetIdsInt = new int[appWidgetIds.size()];
            for (int i = 0; i < appWidgetIdsInt.length; i++) {
                appWidgetIdsInt[i] = appWidgetIds.getInteger(i);
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The provider class comes from the first id's info only, so all listed ids are
            // expected to belong to that same provider.
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetIds.getInteger(0));
            // asSubclass throws ClassCastException when the class does not extend Provider; this
            // and any other reflection failure land in the catch below.
            Class<? extends Provider> cls = Class.forName(appWidgetInfo.provider.getClassName()).asSubclass(Provider.class);
            // newInstance needs an accessible no-argument constructor; the instance serves this
            // one call and is not kept.
            Provider provider = cls.newInstance();
            provider.update(context, appWidgetManager, appWidgetIdsInt);
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by appId failed :" + e.getMessage());
        }
    }

    /**
     * Same reflection path as updateWidgetByAppId for a single id; an unbound id makes
     * getAppWidgetInfo return null, and the resulting exception is caught and logged.
     */
    public static void updateWidgetByWidgetId(Context context, int appWidgetId) {
        Log.i("[widget_sdk]", "updateWidgetByWidgetId: " + appWidgetId);
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
            Class<? extends Provider> cls = Class.forName(appWidgetInfo.provider.getClassName()).asSubclass(Provider.class);
            Provider provider = cls.newInstance();
            provider.update(context, appWidgetManager, new int[]{appWidgetId});
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by appWidgetId failed :" + e.getMessage());
        }
    }

    /**
     * Updates every bound instance of the given provider class in this app.
     */
    public static void updateWidgetByProviderClass(Context context, Class<? extends Provider> providerClass) {
        Log.i("[widget_sdk]", "updateWidgetByProviderClass: " + providerClass);
        try {
            // 创建实例
            Provider provider = providerClass.newInstance();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The instance's class is providerClass itself; ids can be empty when none is placed,
            // and update is still called.
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, provider.getClass()));
            provider.update(context, appWidgetManager, ids);
        } catch (Exception e) {
            Log.e("[widget_sdk]", "update widget by class failed :" + e.getMessage());
        }
    }

    /**
     * Refreshes each provider that getWidgetInfo reports; below Android 12 (API S) that object is
     * empty, so nothing is updated.
     */
    public static void updateAll(Context context) {
        Log.i("[widget_sdk]", "updateAll");
        JSONObject widgetInfo = WidgetApiUtil.getWidgetInfo(context);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        for (String widgetKey : widgetInfo.keySet()) {
            // The try sits inside the loop so one failing provider does not stop the rest.
            try {
                JSONObject jsonObject = widgetInfo.getJSONObject(widgetKey);
                String providerClassName = jsonObject.getString("providerClassName");
                // The cast holds because getWidgetInfo puts the int[] itself into the JSONObject,
                // and get hands back that same object.
                int[] widgetIds = (int[]) jsonObject.get("widgetIds");
                Class<? extends Provider> cls = Class.forName(providerClassName).asSubclass(Provider.class);
                Provider provider = cls.newInstance();
                provider.update(context, appWidgetManager, widgetIds);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "update widget all failed:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * Builds {className: {"providerClassName": className, "widgetIds": int[]}} for this package's
     * providers that have placed widgets; before Android 12 (API S) no scan runs and an empty
     * object is returned.
     */
    public static JSONObject getWidgetInfo(Context context) {
        Log.i("[widget_sdk]", "getWidgetInfo");
        JSONObject widgetInfo = new JSONObject();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            List<AppWidgetProviderInfo> installedProviders = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
            for (AppWidgetProviderInfo info : installedProviders) {
                ActivityInfo activityInfo = info.getActivityInfo();
                try {
                    // A class that cannot be loaded is logged and skipped, leaving the other
                    // providers in the result.
                    Class<?> cls = Class.forName(activityInfo.name);
                    ComponentName componentName = new ComponentName(context, cls);
                    int[] ids = appWidgetManager.getAppWidgetIds(componentName);
                    // Providers with no placed widgets are left out.
                    if (ids.length > 0) {
                        JSONObject object = new JSONObject();
                        object.put("providerClassName", activityInfo.name);
                        object.put("widgetIds", ids);
                        widgetInfo.put(activityInfo.name, object);
                    }
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "getWidgetInfo failed:" + LogUtil.errorMsg(e));
                }
            }
        }
        return widgetInfo;
    }

    /**
     * Asks the launcher to pin the provider; needs Android 8 (API O) and a launcher that supports
     * pinning, otherwise false. true means the request was sent, not that the user placed the
     * widget.
     */
    public static boolean addWidget2Desktop(Context context, Class<? extends Provider> provider) {
        Log.i("[widget_sdk]", "addWidget2Desktop: " + provider);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                // Null extras and null success callback: no configuration is passed and no notice
                // follows.
                return appWidgetManager.requestPinAppWidget(new ComponentName(context, provider), null, null);
            }
        }
        return false;
    }

    /**
     * Picks a provider to pin in two passes over this package's providers, using each one's
     * "appId" and "size" meta-data, and returns the pin result of the first match. The first pass
     * looks for a dedicated provider: appId "42" matches meta-data appId "widget_42".
     */
    public static boolean addWidget2Desktop(Context context, String appId, String pos) {
        Log.i("[widget_sdk]", "addWidget2Desktop: " + appId + "_" + pos);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                List<AppWidgetProviderInfo> installedProviders = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
                for (AppWidgetProviderInfo info : installedProviders) {
                    ActivityInfo activityInfo = info.getActivityInfo();
                    String real = activityInfo.metaData.getString("appId");
                    if (("widget_" + appId).equals(real)) {
                        Class<?> cls;
                        try {
                            cls = Class.forName(activityInfo.name);
                            return appWidgetManager.requestPinAppWidget(new ComponentName(context, cls), null, null);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }
                // Fallback when no dedicated provider exists: a generic provider whose appId
                // meta-data is exactly "widget_" and whose size meta-data equals pos.
                for (AppWidgetProviderInfo info : installedProviders) {
                    ActivityInfo activityInfo = info.getActivityInfo();
                    String real = activityInfo.metaData.getString("appId");
                    if(pos.equals(activityInfo.metaData.getString("size")) && "widget_".equals(real)){
                        Class<?> cls;
                        try {
                            cls = Class.forName(activityInfo.name);
                            ComponentName componentName = new ComponentName(context, cls);
                            // Records appId against the generic provider's class name through
                            // AppUtil before the pin request, so it is stored whether or not the
                            // user accepts.
                            AppUtil.cacheAppId(context, componentName.getClassName(), appId);

                            return appWidgetManager.requestPinAppWidget(componentName, null, null);
                        } catch (Exception e) {
                            Log.e("[widget_sdk]", "addWidget2Desktop failed:" + LogUtil.errorMsg(e));
                            return false;
                        }
                    }
                }
            }
        }
        // Reached on older versions, launchers without pin support, or when no provider matches.
        return false;
    }

    /**
     * Disables the provider's component through PackageManager; DONT_KILL_APP keeps the app
     * process from being killed by the change.
     */
    public static void banWidget(Context context, Class<? extends Provider> provider) {
        Log.i("[widget_sdk]", "banWidget: " + provider);
        ComponentName componentName = new ComponentName(context, provider);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Counterpart of banWidget that sets the component explicitly enabled rather than back to its
     * manifest default.
     */
    public static void allowWidget(Context context, Class<? extends Provider> provider) {
        Log.i("[widget_sdk]", "allowWidget: " + provider);
        ComponentName componentName = new ComponentName(context, provider);
        PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(
                componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Logs and delegates to AppUtil.
     */
    public static JSONArray getAppList(Context context, String appId){
        Log.i("[widget_sdk]", "getAppList");
        return AppUtil.getAppList(context, appId);
    }

    /**
     * Logs the id and config, then delegates storage to AppUtil.
     */
    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject config){
        Log.i("[widget_sdk]", "setAppWidgetConfig: " + appWidgetId + "_" + config);
        AppUtil.setAppWidgetConfig(context, appWidgetId, config);
    }

    public static JSONObject getDeviceConfig(Context context) {
        return DeviceUtil.getDeviceConfig(context);
    }

    /**
     * True once updateWidgetAdded has stored the key: prefix "p" with widgetKey "k" checks "p_k",
     * while a null or empty prefix checks "k" alone.
     */
    public static boolean isWidgetAdded(Context context, String prefix, String widgetKey) {
        Log.i("[widget_sdk]", "isWidgetAdded:" + prefix + "_" + widgetKey);
        SharedPreferences widgetAddedCache = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        Map<String, ?> maps = widgetAddedCache.getAll();
        if (prefix != null && !prefix.isEmpty()) {
            widgetKey = prefix + "_" + widgetKey;
        }
        return maps.containsKey(widgetKey);
    }

    /**
     * Same prefixing, then the appId is appended: "p", "k", "7" checks "p_k_7".
     */
    public static boolean isWidgetAddedWithAppId(Context context, String prefix, String widgetKey, String appId) {
        Log.i("[widget_sdk]", "isWidgetAddedWithAppId:" + prefix + "_" + widgetKey + "_" + appId);
        SharedPreferences widgetAddedCache = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        Map<String, ?> maps = widgetAddedCache.getAll();
        if (prefix != null && !prefix.isEmpty()) {
            widgetKey = prefix + "_" + widgetKey;
        }
        return maps.containsKey(widgetKey + "_" + appId);
    }

    /**
     * Writes both key forms so both isWidgetAdded and isWidgetAddedWithAppId see the entry; "p",
     * "k", "7" stores "p_k" and "p_k_7". A null or empty widgetKey writes nothing.
     */
    public static void updateWidgetAdded(Context context, String prefix, String widgetKey, String appId) {
        Log.i("[widget_sdk]", "updateWidgetAdded:" + prefix + "_" + widgetKey + "_" + appId);
        if (widgetKey == null || widgetKey.isEmpty()) {
            return;
        }
        if (prefix != null && !prefix.isEmpty()) {
            widgetKey = prefix + "_" + widgetKey;
        }
        SharedPreferences widgetAddedCache = context.getSharedPreferences(WIDGET_ADDED_CACHE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = widgetAddedCache.edit();
        editor.putString(widgetKey, "");
        editor.putString(widgetKey + "_" + appId, "");
        editor.apply();
    }

    /**
     * Merges domain and gameId into the config, leaving env and login fields as they were.
     */
    public static void setUp(Context context, String domain, String gameId) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(DOMAIN, domain);
        jsonObject.put(GAME_ID, gameId);
        WidgetApiUtil.setConfig(context, jsonObject.toString());
    }

    public static void setLogin(Context context, String server, String roleId, String extra) {
        JSONObject jsonObject = new JSONObject();
        // Nulls become "" so the keys stay in the store as empty strings instead of being dropped.
        jsonObject.put(SERVER, server == null ? "" : server);
        jsonObject.put(ROLE_ID, roleId == null ? "" : roleId);
        jsonObject.put(EXTRA, extra == null ? "" : extra);
        WidgetApiUtil.setConfig(context, jsonObject.toString());
    }

    /**
     * Changes only the env key in the config store.
     */
    public static void setEnv(Context context, String env) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ENV, env);
        WidgetApiUtil.setConfig(context, jsonObject.toString());
    }

    /**
     * Alias for updateAll.
     */
    public static void refresh(Context context) {
        WidgetApiUtil.updateAll(context);
    }

    /**
     * Alias kept alongside isWidgetAdded with identical behaviour.
     */
    public static boolean isAdded(Context context, String prefix, String widgetKey) {
        return isWidgetAdded(context, prefix, widgetKey);
    }

    public static boolean isAddedWithAppId(Context context, String prefix, String widgetKey, String appId) {
        return isWidgetAddedWithAppId(context, prefix, widgetKey, appId);
    }

}
