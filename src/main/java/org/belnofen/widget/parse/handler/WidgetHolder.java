/*
 * Static entry point that forwards each call to WidgetUtil with the caller's Context and keeps no
 * state of its own. initConfig bundles API settings and click-callback registration, and
 * refreshToken later updates only the token. login and logout set and clear the role info that
 * getRoleInfo reads. The update, add, ban and allow calls each act on a given UXProvider subclass.
 * The click callback is registered by class name rather than as an instance.
 */
package org.belnofen.widget.parse.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.belnofen.widget.parse.config.WidgetApiConfig;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.log.WidgetLog;
import org.belnofen.widget.parse.provider.UXProvider;

public class WidgetHolder {

    /**
     * 初始化api配置和点击回调
     *
     * @param context         上下文
     * @param widgetApiConfig api配置
     * @param callbackClass   点击回调的类
     */
    public static void initConfig(Context context, WidgetApiConfig widgetApiConfig,
                                  Class<? extends BaseOnWidgetClickCallback> callbackClass) {
        //设置api相关信息
        setApiConfig(context, widgetApiConfig.getApiDomain(), widgetApiConfig.getGameId(), widgetApiConfig.getToken(), widgetApiConfig.getOrderId());
        //设置点击事件回调
        setOnWidgetClickCallback(context, callbackClass);
    }

    /**
     * 设置api相关信息
     *
     * @param context 上下文
     * @param domain  api域名
     * @param gameId  gameId
     * @param token   token
     * @param orderId orderId
     */
    public static void setApiConfig(Context context, String domain, String gameId, String token,
                                    String orderId) {
        WidgetUtil.setApiInfo(context, domain, gameId, token, orderId);
    }

    /**
     * 设置点击回调
     *
     * @param context       上下文
     * @param callbackClass 点击回调的类
     */
    public static void setOnWidgetClickCallback(Context context,
                                                Class<? extends BaseOnWidgetClickCallback> callbackClass) {
        // Only the canonical name is stored; anonymous or local classes have none, so they would
        // yield null here.
        WidgetUtil.setOnWidgetClickCallback(context, callbackClass.getCanonicalName());
    }

    /**
     * 刷新token
     */
    public static void refreshToken(Context context, String token) {
        // Only the token is passed, without the domain, gameId or orderId given to setApiConfig.
        WidgetUtil.setToken(context, token);
    }

    /**
     * 设置版本
     */
    public static void setVersion(Context context, String version) {
        WidgetUtil.setVersion(context, version);
    }

    /**
     * 本地assets的翻译参考文件
     *
     * @param assetsFileName assets中的文件名
     */
    public static void setTranslationReferenceAssetsFile(Context context, String assetsFileName) {
        WidgetUtil.setTranslationReferenceAssetsFile(context, assetsFileName);
    }

    /**
     * 获取widget的调试日志
     */
    public static List<WidgetLog> getWidgetLog(Context context) {
        // Exposes the debug log entries collected by WidgetUtil for inspection.
        return WidgetUtil.getWidgetLog(context);
    }

    /**
     * 用户登录时设置角色信息
     *
     * @param widgetRoleInfo 角色信息
     */
    public static void login(Context context, WidgetRoleInfo widgetRoleInfo) {
        // Role info stored here is what getRoleInfo later returns.
        WidgetUtil.setRoleInfo(context, widgetRoleInfo);
    }

    /**
     * 用户登出时调用
     */
    public static void logout(Context context) {
        // Counterpart of login, delegating to WidgetUtil.exit.
        WidgetUtil.exit(context);
    }

    /**
     * 获取当前的角色信息
     */
    public static WidgetRoleInfo getRoleInfo(Context context) {
        return WidgetUtil.getRoleInfo(context);
    }

    /**
     * 获取当前所有的已绑定widget的相关信息
     */
    public static Map<String, String> getWidgetInfo(Context context) {
        // Each top-level key maps to a nested object that is re-serialized to a string; for
        // example {"id1":{"a":1}} becomes the entry id1 -> "{\"a\":1}".
        JSONObject widgetInfoJson = WidgetUtil.getWidgetInfo(context);
        Map<String, String> widgetInfo = new HashMap<>();
        for (String k : widgetInfoJson.keySet()) {
            widgetInfo.put(k, widgetInfoJson.getJSONObject(k).toJSONString());
        }
        return widgetInfo;
    }

    /**
     * 某个UI尺寸的widget更新
     */
    public static void updateWidget(Context context, Class<? extends UXProvider> uxProviderClass) {
        WidgetUtil.update(context, uxProviderClass);
    }

    /**
     * Unlike updateWidget, no provider class is given, so the refresh is not limited to one widget
     * size.
     */
    public static void updateAllWidget(Context context) {
        WidgetUtil.updateAll(context);
    }

    /**
     * 某个UI尺寸的widget添加到桌面
     */
    public static void addWidget2Desktop(Context context, Class<? extends UXProvider> uxProviderClass) {
        WidgetUtil.addWidget2Desktop(context, uxProviderClass);
    }

    /**
     * 禁用widget
     */
    public static void banWidget(Context context, Class<? extends UXProvider> uxProviderClass) {
        // Takes the same provider class argument as allowWidget below.
        WidgetUtil.banWidget(context, uxProviderClass);
    }

    /**
     * 启用widget
     */
    public static void allowWidget(Context context, Class<? extends UXProvider> uxProviderClass) {
        WidgetUtil.allowWidget(context, uxProviderClass);
    }
}
