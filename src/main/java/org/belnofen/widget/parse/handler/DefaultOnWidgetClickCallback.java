/*
 * Ignores clicks by overriding the five-argument onClick with an empty body, so the base class
 * never forwards to the four-argument one.
 */
package org.belnofen.widget.parse.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * 默认的callback，不做任何处理
 */
public class DefaultOnWidgetClickCallback extends BaseOnWidgetClickCallback {
    @Override
    public void onClick(Context context, String widgetId, String widgetSize, String tag, JSONObject res) {
    }
}
