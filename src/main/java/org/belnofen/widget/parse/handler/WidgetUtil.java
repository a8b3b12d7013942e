/*
 * Keeps widget state for an Android app in SharedPreferences and in a log file under the cache
 * directory, all through static helpers. The config prefs file holds API settings, the token, the
 * version and the current role. A per-role prefs file, named from server and roleId, holds cached
 * responses keyed by widget id and size. The info prefs file holds a JSON map of widgets that have
 * been recorded. Update events are appended to the log file as JSON entries separated by blank
 * lines, and getWidgetLog reads, parses and then deletes that file. Because the stored role picks
 * the per-role prefs file, setRoleInfo and exit change which cache getCacheWidgetInfo,
 * cacheWidgetInfo and recordWidgetLog see.
 */
package org.belnofen.widget.parse.handler;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.belnofen.widget.parse.model.GetDataParam;
import org.belnofen.widget.parse.model.PutDataParam;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.log.WidgetLog;
import org.belnofen.widget.parse.provider.BaseProvider;
import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.LogUtil;
import org.belnofen.widget.parse.util.ScreenUtil;

/**
 * Holds no per-instance state; apart from the shared date format, all state lives in
 * SharedPreferences files and the log file.
 */
public class WidgetUtil {
    /**
     * Keys from udidKey through extraKey, plus the API and click settings below, are entries in
     * the configCache prefs file.
     */
    public final static String udidKey = "udid";
    public final static String roleIdKey = "roleId";
    public final static String accountIdKey = "accountId";
    public final static String gameIdKey = "gameId";
    public final static String serverKey = "server";
    public final static String tokenKey = "token";
    public final static String orderIdKey = "orderId";
    public final static String versionKey = "version";
    public final static String extraKey = "extra";
    public final static String lastUpdateTimeKey = "lastUpdateTime";
    public final static String uxProviderKey = "uxProvider";
    public final static String onWidgetClickClassKey = "onWidgetClickClass";
    public final static String translationReferenceAssetsFile = "translationReferenceAssetsFile";
    public final static String apiDomainKey = "apiDomain";
    /**
     * configCache, infoCache and httpCache are prefs file names; httpCache is only a prefix,
     * completed with server and roleId by getHttpSpf.
     */
    public final static String configCache = "widget_config_cache";
    public final static String infoCache = "widget_info_cache";
    public final static String httpCache = "widget_http_cache";
    /**
     * The value stored under this key in infoCache is a JSON object mapping "widgetId_widgetSize"
     * to an object with lastUpdateTime and uxProvider fields.
     */
    public final static String CreateWidgetKey = "createWidgetInfo";
    /**
     * A template that getHttpKey fills in; for widgetId "w1" and size "2x2" it becomes
     * "widget_cache_w1_2x2".
     */
    public final static String HttpKey = "widget_cache_${widgetId}_${widgetSize}";
    /**
     * The file name is joined to the app cache directory by getLogFileName.
     */
    public final static String UX_WIDGET_CACHE_LOG_FILE= "uxWidgetCacheLogFile";

    /**
     * The pattern gives values such as "2024-01-05 09:30:00" for t_when in log entries and for
     * lastUpdateTime in infoCache.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * All four values go through one editor, so apply() stores them together in the background;
     * ScreenUtil.updateScale is then called with the same context.
     */
    public static void setApiInfo(Context context, String apiDomain, String gameId, String token, String orderId) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(apiDomainKey, apiDomain);
        editor.putString(gameIdKey, gameId);
        editor.putString(tokenKey, token);
        editor.putString(orderIdKey, orderId);
        editor.apply();
        ScreenUtil.updateScale(context);
    }

    /**
     * Replaces only the token; the domain, game id and order id set by setApiInfo stay as they
     * were.
     */
    public static void setToken(Context context, String token) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(tokenKey, token);
        editor.apply();
    }

    /**
     * The stored version is later read by getGetParam and getPutParam, which return null for it if
     * this was never called.
     */
    public static void setVersion(Context context, String version) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(versionKey, version);
        editor.apply();
    }

    /**
     * A null extra is stored as "{}" so that getRoleInfo always has a JSON object string to parse.
     */
    public static void setRoleInfo(Context context, WidgetRoleInfo widgetRoleInfo) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(udidKey, widgetRoleInfo.getUdid());
        editor.putString(roleIdKey, widgetRoleInfo.getRoleId());
        editor.putString(serverKey, widgetRoleInfo.getServer());
        editor.putString(accountIdKey, widgetRoleInfo.getAccountId());
        editor.putString(extraKey, widgetRoleInfo.getExtraData() == null ? "{}" : widgetRoleInfo.getExtraData().toString());
        editor.apply();
    }

    /**
     * Removes only the role fields; API settings, token and version stay. Afterwards getRoleInfo
     * returns null, so getHttpSpf switches to the "NULL_NULL" prefs file.
     */
    public static void exit(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.remove(udidKey);
        editor.remove(serverKey);
        editor.remove(roleIdKey);
        editor.remove(extraKey);
        editor.remove(accountIdKey);
        editor.apply();
    }


    /**
     * Returns null unless both roleId and server are stored; udid and accountId may still come
     * back null inside a non-null result.
     */
    public static WidgetRoleInfo getRoleInfo(Context context) {
        WidgetRoleInfo widgetRoleInfo = null;
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        String udid = spf.getString(udidKey, null);
        String roleId = spf.getString(roleIdKey, null);
        String server = spf.getString(serverKey, null);
        String accountId = spf.getString(accountIdKey, null);
        // Defaults to "{}" so that parseObject yields an empty object when no extra was ever
        // saved.
        String extraStr = spf.getString(extraKey, "{}");
        if (roleId != null && server != null) {
            widgetRoleInfo = new WidgetRoleInfo();
            widgetRoleInfo.setUdid(udid);
            widgetRoleInfo.setRoleId(roleId);
            widgetRoleInfo.setServer(server);
            widgetRoleInfo.setAccountId(accountId);
            widgetRoleInfo.setExtraData(JSON.parseObject(extraStr));
        }
        return widgetRoleInfo;
    }


    public static void setOnWidgetClickCallback(Context context, String classPath) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(onWidgetClickClassKey, classPath);
        editor.apply();
    }

    /**
     * Returns "" when no callback class was stored.
     */
    public static String getOnWidgetClickCallback(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        return spf.getString(onWidgetClickClassKey, "");
    }

    public static void setTranslationReferenceAssetsFile(Context context, String fileName) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(translationReferenceAssetsFile, fileName);
        editor.apply();
    }

    /**
     * Falls back to "widget_config.json" when setTranslationReferenceAssetsFile was never called.
     */
    public static String getTranslationReferenceAssetsFile(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        return spf.getString(translationReferenceAssetsFile, "widget_config.json");
    }

    /**
     * Null until setApiInfo has stored a domain.
     */
    public static String getApiDomain(Context context) {
        return context.getSharedPreferences(configCache, Context.MODE_PRIVATE).getString(apiDomainKey, null);
    }

    /**
     * First appends an "update" log entry with an empty link, marked as a success. It then reads,
     * changes and rewrites the whole infoCache JSON map, so other widgets' entries are kept.
     */
    public static void recordWidgetUpdate(Context context, UXProvider provider) {
        recordWidgetLog(context, provider.getUXWidgetId(), provider.getUXWidgetSize(),
                "update", "", true);
        // For widget id "w1" and size "2x2" the key is "w1_2x2", the same form that clearWidget
        // removes.
        String key = provider.getUXWidgetId() + "_" + provider.getUXWidgetSize();
        SharedPreferences spf = context.getSharedPreferences(infoCache, Context.MODE_PRIVATE);
        String createWidget = spf.getString(CreateWidgetKey, "{}");
        JSONObject createWidgetObj = JSONObject.parseObject(createWidget);
        // A missing entry is created and put into the map before its fields are filled, so the
        // rewrite below includes it.
        JSONObject widgetInfoObj = createWidgetObj.getJSONObject(key);
        if (widgetInfoObj == null) {
            widgetInfoObj = new JSONObject();
            createWidgetObj.put(key, widgetInfoObj);
        }
        widgetInfoObj.put(lastUpdateTimeKey, sdf.format(new Date()));
        // The canonical class name stored here is resolved with Class.forName when the entry is
        // read back.
        widgetInfoObj.put(uxProviderKey, provider.getClass().getCanonicalName());
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(CreateWidgetKey, createWidgetObj.toJSONString());
        editor.apply();
    }

    /**
     * Builds one JSON log entry. res is the cached response for the same widget id and size from
     * the current role's prefs file, or "" if none is cached; role fields become "NULL" when no
     * role is stored.
     */
    public static void recordWidgetLog(Context context, String widgetId, String widgetSize,
                                       String state, String link, boolean isSuccess) {
        SharedPreferences spf = getHttpSpf(context);
        String httpRes = spf.getString(getHttpKey(widgetId, widgetSize), "");
        WidgetRoleInfo widgetRoleInfo = getRoleInfo(context);
        JSONObject logJson = new JSONObject();
        logJson.put("t_when", sdf.format(new Date()));
        logJson.put("widget_id", widgetId);
        logJson.put("udid", widgetRoleInfo != null ? widgetRoleInfo.getUdid() : "NULL");
        logJson.put("account_id", widgetRoleInfo != null ? widgetRoleInfo.getAccountId() : "NULL");
        logJson.put("server", widgetRoleInfo != null ? widgetRoleInfo.getServer() : "NULL");
        logJson.put("role_id", widgetRoleInfo != null ? widgetRoleInfo.getRoleId() : "NULL");
        logJson.put("state", state);
        logJson.put("res", httpRes);
        logJson.put("link", link);
        logJson.put("is_success", isSuccess ? "1" : "0");
        // The blank-line separator is what getWidgetLog splits on to recover the individual
        // entries.
        String widgetLog = logJson.toJSONString() + "\n\n";
        writeWidgetLog(context, widgetLog);
    }

    /**
     * Each entry is returned once, because the file is deleted after a non-empty read. Entries
     * that fail to parse are logged, skipped and lost with the file. An empty read returns an
     * empty list and leaves the file in place.
     */
    public static List<WidgetLog> getWidgetLog(Context context) {
        String widgetLog = readWidgetLog(context);
        List<WidgetLog> widgetLogList;
        if (widgetLog.length() == 0) {
            widgetLogList = new ArrayList<>();
        } else {
            // Splitting can give empty segments, for example after the trailing separator, and
            // these are skipped below.
            String[] updateInfoStrArr = widgetLog.split("\n\n");
            widgetLogList = new ArrayList<>();
            for (String logStr : updateInfoStrArr) {
                if (logStr.length() != 0) {
                    try {
                        JSONObject logJson = JSON.parseObject(logStr);
                        WidgetLog log = new WidgetLog();
                        log.setT_when(logJson.getString("t_when"));
                        log.setWidget_id(logJson.getString("widget_id"));
                        log.setAccount_id(logJson.getString("account_id"));
                        log.setUdid(logJson.getString("udid"));
                        log.setServer(logJson.getString("server"));
                        log.setRole_id(logJson.getString("role_id"));
                        log.setState(logJson.getString("state"));
                        log.setRes(logJson.getString("res"));
                        log.setLink(logJson.getString("link"));
                        log.setIs_success(logJson.getString("is_success"));
                        widgetLogList.add(log);
                    } catch (Exception e) {
                        Log.e("[UXWidget]", "parse WidgetLog failed :" + logStr);
                    }
                }
            }
            // Runs after the whole loop, even when some entries failed to parse.
            clearWidgetLog(context);
        }

        return widgetLogList;
    }

    /**
     * Returns the whole file as one string. It returns "" when the path cannot be made, the file
     * is missing, reading fails, or the SDK level is below 26.
     */
    private static String readWidgetLog(Context context){
        String fileName = getLogFileName(context);
        if (fileName != null) {
                File file = new File(fileName);
                if (file.exists()) {
                    try {
                        if (Build.VERSION.SDK_INT >= 26) {
                            // Decodes with the platform default charset, the same one
                            // writeWidgetLog uses through getBytes().
                            return new String(Files.readAllBytes(Paths.get(fileName)));
                        }
                    } catch (IOException  e) {
                        e.printStackTrace();
                        Log.i("[UXWidget]", "读取日志文件失败:\n" + LogUtil.errorMsg(e));
                        return "";
                    }
                } else {
                    Log.i("[UXWidget]", "日志文件不存在");
                }
        } else {
            Log.i("[UXWidget]", "日志文件路径不存在");
        }
        return "";
    }

    /**
     * CREATE with APPEND makes the first call create the file and later calls add to its end.
     * Below SDK 26 nothing is written.
     */
    private static void writeWidgetLog(Context context, String widgetLog){
        String fileName = getLogFileName(context);
        try{
            if (Build.VERSION.SDK_INT >= 26) {
                Files.write(Paths.get(fileName), widgetLog.getBytes(),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("[UXWidget]", "写入日志文件失败:\n" + LogUtil.errorMsg(e));
        }
    }

    /**
     * Deletes the file instead of truncating it; the next writeWidgetLog call creates it again.
     */
    private static void clearWidgetLog(Context context) {
        String fileName = getLogFileName(context);
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        Path path = Paths.get(fileName);
                        Files.delete(path);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.i("[UXWidget]", "清空日志失败:\n" + LogUtil.errorMsg(e));
                }
            } else {
                Log.i("[UXWidget]", "日志文件不存在");
            }
        } else {
            Log.i("[UXWidget]", "日志文件路径不存在");
        }
    }

    /**
     * Returns null only when the cache directory is missing and cannot be created; otherwise it
     * returns the log path inside it.
     */
    private static String getLogFileName(Context context) {
        File mediaStorageDir = context.getCacheDir();
        return (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) ? null
                : mediaStorageDir.getPath() + File.separator + UX_WIDGET_CACHE_LOG_FILE;
    }


    /**
     * Builds the provider through its no-arg constructor and calls update with null as the third
     * argument. Failures from construction or update are logged and not rethrown.
     */
    public static void update(Context context, Class<? extends UXProvider> uxProviderClass) {
        UXProvider provider;
        try {
            provider = uxProviderClass.newInstance();
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            provider.update(context, appWidgetManager, null);
        } catch (Exception e) {
            Log.e("[UXWidget]", "newInstance UXProvider failed :" + e.getMessage());
        }
    }

    /**
     * Walks every entry from getWidgetInfo, which is empty below SDK 31. A failure for one entry
     * is logged and the loop moves on to the next.
     */
    public static void updateAll(Context context) {
        JSONObject providerObj = getWidgetInfo(context);
        for (String key : providerObj.keySet()) {
            try {
                String uxProviderClassName = providerObj.getJSONObject(key).getString(uxProviderKey);
                // The cast is unchecked; a class that is not a UXProvider fails only when update
                // assigns the new instance, and that failure is caught there.
                Class<? extends UXProvider> providerClass = (Class<? extends UXProvider>) Class.forName(uxProviderClassName);
                update(context, providerClass);
            } catch (Exception e) {
                Log.e("[UXWidget]", "error when updateAll:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * Below SDK 31 this returns an empty object. Otherwise it scans this package's providers,
     * keeping those with at least one placed widget whose class extends BaseProvider. It maps each
     * one's getUXWidgetId to its class name and widget ids; a later provider with the same id
     * overwrites an earlier one.
     */
    public static JSONObject getWidgetInfo(Context context) {
        JSONObject providerObj = new JSONObject();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= 31) {
            // A null profile argument asks for providers across all profiles.
            List<AppWidgetProviderInfo> providerInfoList = appWidgetManager.getInstalledProvidersForPackage(context.getPackageName(), null);
            for (AppWidgetProviderInfo providerInfo : providerInfoList) {
                ActivityInfo activityInfo = providerInfo.getActivityInfo();
                try {
                    Class<?> providerClass = Class.forName(activityInfo.name);
                    ComponentName componentName = new ComponentName(context, providerClass);
                    int[] widgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    // The id count is checked before the type check, so providers without placed
                    // widgets are never instantiated.
                    if (widgetIds.length > 0 && BaseProvider.class.isAssignableFrom(providerClass)) {
                        BaseProvider baseProvider = (BaseProvider) providerClass.newInstance();
                        JSONObject widgetInfo = new JSONObject();
                        widgetInfo.put(uxProviderKey, activityInfo.name);
                        widgetInfo.put("widgetIds", widgetIds);
                        providerObj.put(baseProvider.getUXWidgetId(), widgetInfo);
                    }
                } catch (Exception e) {
                    // Any failure is rethrown unchecked, ending the scan; updateAll calls this
                    // outside its try block.
                    throw new RuntimeException(e);
                }
            }
        }
        return providerObj;
    }

    /**
     * Does nothing below SDK 26. requestPinAppWidget only asks the launcher, and the record below
     * is written right away, before the user has accepted or declined.
     */
    public static void addWidget2Desktop(Context context, Class<? extends UXProvider> providerClass) {
        if (Build.VERSION.SDK_INT >= 26) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, providerClass);
            manager.requestPinAppWidget(componentName, null, null);
            UXProvider provider;
            try {
                provider = providerClass.newInstance();
                recordWidgetUpdate(context, provider);
            } catch (Exception e) {
                Log.e("[UXWidget]", "[addWidget2Desktop][newInstance failed]:" + providerClass.getCanonicalName());
            }
        }
    }

    /**
     * Removes only the "widgetId_widgetSize" entry from the infoCache map; cached responses and
     * log entries for that widget remain.
     */
    public static void clearWidget(Context context, String widgetId, String widgetSize) {
        SharedPreferences spf = context.getSharedPreferences(infoCache, Context.MODE_PRIVATE);
        String createWidget = spf.getString(CreateWidgetKey, "{}");
        JSONObject createWidgetObj = JSONObject.parseObject(createWidget);
        createWidgetObj.remove(widgetId + "_" + widgetSize);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(CreateWidgetKey, createWidgetObj.toJSONString());
        editor.apply();
    }

    /**
     * Missing game id, token or order id become "", while a missing version stays null.
     */
    public static GetDataParam getGetParam(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        String gameId = spf.getString(gameIdKey, "");
        String token = spf.getString(tokenKey, "");
        String orderId = spf.getString(orderIdKey, "");
        String version = spf.getString(versionKey, null);
        return new GetDataParam(gameId, token, orderId, version);
    }

    /**
     * Reads the same fields and defaults as getGetParam, but wraps them in a PutDataParam.
     */
    public static PutDataParam getPutParam(Context context) {
        SharedPreferences spf = context.getSharedPreferences(configCache, Context.MODE_PRIVATE);
        String gameId = spf.getString(gameIdKey, "");
        String token = spf.getString(tokenKey, "");
        String orderId = spf.getString(orderIdKey, "");
        String version = spf.getString(versionKey, null);
        return new PutDataParam(gameId, token, orderId, version);
    }

    /**
     * Stored in the current role's prefs file, so each server and role pair keeps its own cached
     * response for a widget id and size.
     */
    public static void cacheWidgetInfo(Context context, String widgetId, String widgetSize, String info) {
        SharedPreferences spf = getHttpSpf(context);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(getHttpKey(widgetId, widgetSize), info);
        editor.apply();
    }

    /**
     * Returns an empty JSON object when nothing is cached for this widget under the current role.
     */
    public static JSONObject getCacheWidgetInfo(Context context, String widgetId, String widgetSize) {
        SharedPreferences spf = getHttpSpf(context);
        String createWidget = spf.getString(getHttpKey(widgetId, widgetSize), "{}");
        return JSONObject.parseObject(createWidget);
    }

    /**
     * Reads the role on every call; server "s1" with role "r9" gives "widget_http_cache_s1_r9",
     * and with no role it gives "widget_http_cache_NULL_NULL".
     */
    private static SharedPreferences getHttpSpf(Context context) {
        WidgetRoleInfo widgetRoleInfo = getRoleInfo(context);
        return context.getSharedPreferences(httpCache + "_" + (widgetRoleInfo != null ? widgetRoleInfo.getServer() : "NULL") + "_" + (widgetRoleInfo != null ? widgetRoleInfo.getRoleId() : "NULL"), Context.MODE_PRIVATE);
    }

    private static String getHttpKey(String widgetId, String widgetSize) {
        // Plain text replacement, so each placeholder is swapped for the given value exactly as
        // passed.
        return HttpKey.replace("${widgetId}", widgetId).replace("${widgetSize}", widgetSize);
    }

    /**
     * Disables the provider component with DONT_KILL_APP, so the app process keeps running;
     * allowWidget sets it back to enabled.
     */
    public static void banWidget(Context context, Class<? extends UXProvider> providerClass) {
        ComponentName name = new ComponentName(context, providerClass);
        context.getPackageManager().setComponentEnabledSetting(name,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void allowWidget(Context context, Class<? extends UXProvider> providerClass) {
        ComponentName name = new ComponentName(context, providerClass);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(name,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
