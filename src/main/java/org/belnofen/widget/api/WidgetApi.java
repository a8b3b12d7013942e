/*
 * Exposes static entry points that other apps call to configure, query, refresh, add, ban and
 * allow widgets and to play or stop audio. Each call forwards its arguments unchanged to
 * WidgetApiUtil, except the audio calls, which go to MediaPlayerUtil, and the click-callback
 * setter, which passes only a class name. No state is kept here, so nothing in this class enforces
 * an order between setUp, setLogin, setEnv and the other calls.
 */
package org.belnofen.widget.api;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.callback.BaseOnWidgetClickCallback;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.MediaPlayerUtil;
import org.belnofen.widget.util.WidgetApiUtil;

/**
 * organize a list of API which can be invoked by other apps
 *
 * 对外暴露的用于控制widget的API，参数有context+其他应用关心的参数组成
 */
public class WidgetApi {

    /**
     * Structured variant: the widget's appId and size plus five free-form string parameters, all
     * passed through as given.
     */
    public static void setConfig(Context context, String appId, String size,
                                  String params1, String params2, String params3, String params4, String params5) {
        WidgetApiUtil.setConfig(context,appId,size,params1,params2,params3,params4,params5);
    }

    /**
     * Single-string variant of setConfig, handed to a separate WidgetApiUtil overload.
     */
    public static void setConfig(Context context, String text) {
        WidgetApiUtil.setConfig(context,text);
    }

    public static JSONObject getConfig(Context context) {
        return WidgetApiUtil.getConfig(context);
    }

    public static void setOnWidgetClickCallback(Context applicationContext, Class<? extends BaseOnWidgetClickCallback> cls) {
        // Only the canonical name is passed on, so the callback must be a named top-level or
        // member class; for anonymous or local classes getCanonicalName returns null.
        WidgetApiUtil.setOnWidgetClickCallback(applicationContext,cls.getCanonicalName());
    }

    public static JSONArray getAppList(Context context, String size) {
       return WidgetApiUtil.getAppList(context,size);
    }

    public static void setAppWidgetConfig(Context context, int appWidgetId, JSONObject config) {
        WidgetApiUtil.setAppWidgetConfig(context,appWidgetId,config);
    }

    public static JSONObject getWidgetInfo(Context context) {
        return WidgetApiUtil.getWidgetInfo(context);
    }

    /**
     * Refreshes one widget chosen by its system appWidgetId; the overloads below choose by appId
     * or by provider class instead.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        WidgetApiUtil.updateWidgetByWidgetId(context,appWidgetId);
    }

    public static void updateWidget(Context context, String appId) {
        WidgetApiUtil.updateWidgetByAppId(context,appId);
    }

    public static void updateWidget(Context context, Class<? extends Provider> providerClass) {
        WidgetApiUtil.updateWidgetByProviderClass(context,providerClass);
    }

    public static void updateAllWidget(Context context) {
        WidgetApiUtil.updateAll(context);
    }

    /**
     * The boolean from WidgetApiUtil is returned as is, without interpretation here.
     */
    public static boolean addWidget2Desktop(Context context, Class<? extends Provider> providerClass) {
        return WidgetApiUtil.addWidget2Desktop(context,providerClass);
    }

    public static boolean addWidget2Desktop(Context context, String appId, String size) {
        return WidgetApiUtil.addWidget2Desktop(context,appId,size);
    }

    /**
     * Paired with allowWidget below; both identify the widget kind by its provider class.
     */
    public static void banWidget(Context context, Class<? extends Provider> providerClass) {
        WidgetApiUtil.banWidget(context,providerClass);
    }

    public static void allowWidget(Context context, Class<? extends Provider> providerClass) {
        WidgetApiUtil.allowWidget(context,providerClass);
    }

    /**
     * Two overloads: a raw resource id for bundled audio, or a URL string for remote audio.
     */
    public static void playMedia(Context context, int resId) {
        MediaPlayerUtil.play(context,resId);
    }

    public static void playMedia(Context context, String audioUrl) {
        MediaPlayerUtil.play(context,audioUrl);
    }

    public static void stopMedia(Context context) {
        MediaPlayerUtil.stop(context);
    }

    /**
     * Checks by appId and size; the variant below also matches on param1.
     */
    public static boolean isWidgetAdded(Context context, String appId, String size) {
        return WidgetApiUtil.isWidgetAdded(context,appId,size);
    }

    public static boolean isWidgetAddedWithAppId(Context context, String appId, String size, String param1) {
        return WidgetApiUtil.isWidgetAddedWithAppId(context,appId,size,param1);
    }

    public static void setUp(Context context, String appId, String version) {
        WidgetApiUtil.setUp(context,appId,version);
    }

    public static void setLogin(Context context, String token, String appId, String os) {
        WidgetApiUtil.setLogin(context,token,appId,os);
    }

    public static void setEnv(Context context, String env) {
        WidgetApiUtil.setEnv(context,env);
    }

    public static void refresh(Context context) {
        WidgetApiUtil.refresh(context);
    }

    /**
     * Forwards to WidgetApiUtil.isAdded, a different method from the one isWidgetAdded uses.
     */
    public static boolean isAdded(Context context, String appId, String size) {
        return WidgetApiUtil.isAdded(context,appId,size);
    }

    public static boolean isAddedWithAppId(Context context, String appId, String size, String param1) {
        return WidgetApiUtil.isAddedWithAppId(context,appId,size,param1);
    }
}
