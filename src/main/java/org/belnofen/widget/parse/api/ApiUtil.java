/*
 * Fetches a widget's layout data from the remote API and saves widget config back to it. Request
 * parameters come from WidgetUtil and are sent with HttpUtil.postJson. On a successful layout
 * response, the first "res" entry is cached per widget id and size. When there is no domain, no
 * success flag, an empty "res" or a parse error, the method falls back to that cache through
 * getCacheWidgetInfo.
 */
package org.belnofen.widget.parse.api;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.handler.WidgetUtil;
import org.belnofen.widget.parse.model.GetDataParam;
import org.belnofen.widget.parse.model.PutDataParam;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.WidgetUpdateInfo;
import org.belnofen.widget.parse.util.HttpUtil;

public class ApiUtil {
    /**
     * 获取widget的布局信息，成功时缓存，失败时使用缓存
     *
     * @param context 上下文
     * @return widget的布局信息。没有可用的缓存时为null
     */
    public static WidgetUpdateInfo getLayoutInfo(Context context, WidgetRoleInfo widgetRoleInfo,
                                                 String widgetId, String widgetSize) {
        WidgetUpdateInfo widgetUpdateInfo;
        GetDataParam getDataParam = WidgetUtil.getGetParam(context);
        getDataParam.setParam(widgetRoleInfo, widgetId, widgetSize);
        String url = WidgetUtil.getApiDomain(context);
        JSONObject result = null;
        if (url != null) {
            // With no domain configured, result stays null and the cache branch below is taken.
            result = HttpUtil.postJson(url, getDataParam);
        }
        // The try also covers JSON reading and WidgetUpdateInfo construction, so a malformed
        // response falls back to the cache instead of propagating.
        try {
            if (result != null && result.getBooleanValue("success")) {
                if (result.getJSONArray("res") != null && result.getJSONArray("res").size() > 0) {
                    // Only the first element is used; a "res" array of three entries caches and
                    // returns index 0 alone.
                    JSONObject jsonObject = result.getJSONArray("res").getJSONObject(0);
                    // The cache is written before WidgetUpdateInfo is built, so if construction
                    // throws, the catch reads back this same new JSON.
                    WidgetUtil.cacheWidgetInfo(context, widgetId, widgetSize, jsonObject.toJSONString());
                    widgetUpdateInfo = new WidgetUpdateInfo(jsonObject);
                } else {
                    Log.i(LogLabel.WIDGET, "getLayoutInfo:res is empty");
                    widgetUpdateInfo = getCacheWidgetInfo(context, widgetId, widgetSize);
                }
            } else {
                Log.i(LogLabel.WIDGET, "getLayoutInfo:result is empty or success is false");
                widgetUpdateInfo = getCacheWidgetInfo(context, widgetId, widgetSize);
            }
        } catch (Exception e) {
            Log.e(LogLabel.WIDGET, "getLayoutInfo:" + e.getMessage() + ",use cache info");
            widgetUpdateInfo = getCacheWidgetInfo(context, widgetId, widgetSize);
        }
        return widgetUpdateInfo;
    }

    /**
     * Returns null when nothing is cached, so getLayoutInfo can return null and callers must
     * handle it.
     */
    private static WidgetUpdateInfo getCacheWidgetInfo(Context context, String widgetId, String widgetSize) {
        JSONObject jsonObject = WidgetUtil.getCacheWidgetInfo(context, widgetId, widgetSize);
        if (jsonObject == null || jsonObject.isEmpty()) {
            Log.e(LogLabel.WIDGET, "getLayoutInfo:not found cache info , return null");
            return null;
        } else {
            return new WidgetUpdateInfo(jsonObject);
        }
    }

    /**
     * 保存配置到远端
     */
    public static JSONObject saveConfig(Context context, WidgetRoleInfo widgetRoleInfo, String widgetId,
                                        String widgetSize, JSONObject config) {
        PutDataParam putDataParam = WidgetUtil.getPutParam(context);
        putDataParam.setParam(widgetRoleInfo, widgetId, widgetSize, config);
        String url = WidgetUtil.getApiDomain(context);
        if (url != null) {
            // The raw response is returned unchecked: no success test and no caching, unlike
            // getLayoutInfo.
            return HttpUtil.postJson(url, putDataParam);
        }
        // Null here means no API domain was set.
        return null;
    }
}
