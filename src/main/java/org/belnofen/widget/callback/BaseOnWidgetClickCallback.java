/*
 * Routes a widget click by its category string. An empty appId goes to jumpAppList. "request"
 * records the click through ViewUtil and then refreshes that widget. "app" and "otherApp" record a
 * jump and then take the URL path or the app path. "audio" and "stopAudio" start or stop playback,
 * and any other category does nothing. The jump methods are hooks for subclasses: by default
 * jumpUrl falls through to jumpApp, which relaunches the host app with the click details as a JSON
 * string.
 */
package org.belnofen.widget.callback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.api.WidgetApi;
import org.belnofen.widget.util.ViewUtil;

/**
 * the jump event when a widget is clicked will invoke the method of the callback class
 * can inheritance this abstract class to implement your own jump logic after click
 */
public abstract class BaseOnWidgetClickCallback {

    public void onClick(Context context,
                        int appWidgetId, String appId, String category, String size, String url, String dataKey, String audioUrl) {
        // Checked first, so a missing or empty appId ignores the category entirely.
        if (appId == null || appId.isEmpty()) {
            jumpAppList(context,appWidgetId,appId,size,url,dataKey);
        } else if ("request".equals(category)) {
            ViewUtil.click(context,appWidgetId,appId,dataKey);
            // The widget is refreshed right after the click is recorded, so its content can change
            // in response.
            WidgetApi.updateWidget(context,appWidgetId);
        } else if ("app".equals(category) || "otherApp".equals(category)) {
            ViewUtil.jump(context,appWidgetId,appId,dataKey,url);
            // A non-empty URL not starting with "#visionwidget" goes to jumpUrl; a
            // "#visionwidget…" value, an empty value or null goes to jumpApp.
            if (url != null && !url.isEmpty()
                    && !url.startsWith("#visionwidget")) {
                jumpUrl(context,appWidgetId,appId,size,url,dataKey);
            } else {
                jumpApp(context,appWidgetId,appId,size,url,dataKey);
            }
        } else if ("audio".equals(category)) {
            WidgetApi.playMedia(context,audioUrl);
        } else if ("stopAudio".equals(category)) {
            WidgetApi.stopMedia(context);
        }
    }

    /**
     * Applies the same URL test as onClick but skips the ViewUtil.jump recording, because no appId
     * is available here.
     */
    public void jumpAppList(Context context,
                            int appWidgetId, String appId, String size, String url, String dataKey) {
        if (url != null && !url.isEmpty()
                && !url.startsWith("#visionwidget")) {
            jumpUrl(context,appWidgetId,appId,size,url,dataKey);
        } else {
            jumpApp(context,appWidgetId,appId,size,url,dataKey);
        }
    }

    public void jumpApp(Context context,
                        int appWidgetId, String appId, String size, String url, String dataKey) {
        PackageManager pm = context.getPackageManager();
        // Returns null when the package has no launcher activity, and then the click is silently
        // dropped.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            JSONObject widgetExtra = new JSONObject();
            widgetExtra.put("appId",appId);
            widgetExtra.put("size",size);
            widgetExtra.put("appWidgetId",appWidgetId);
            widgetExtra.put("url",url);
            widgetExtra.put("dataKey",dataKey);
            // Stored as a JSON string under "widgetExtra", so the launched activity must parse it
            // to read appId, size, appWidgetId, url and dataKey.
            launchIntent.putExtra("widgetExtra",widgetExtra.toJSONString());
            // NEW_TASK is needed because the context here is not necessarily an Activity;
            // REORDER_TO_FRONT brings an existing instance forward.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        }
    }

    public void jumpUrl(Context context,
                        int appWidgetId, String appId, String size, String url, String dataKey) {
        // Default behaviour treats a URL click like an app click; override to open the URL itself.
        jumpApp(context,appWidgetId,appId,size,url,dataKey);
    }
}
