package org.belnofen.widget.parse.handler;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * widget点击事件的回调
 */
public abstract class BaseOnWidgetClickCallback {
    /**
     * 根据link参数跳转到相对应目的地，默认不做处理
     *
     * @param context    启动需要使用
     * @param widgetId   标识id
     * @param widgetSize widget尺寸
     * @param link       点击的link
     */
    public void onClick(Context context, String widgetId, String widgetSize, String link) {
    }

    /**
     * 默认转发到不带res参数的onClick
     *
     * @param res 点击相关的数据
     */
    public void onClick(Context context, String widgetId, String widgetSize, String link, JSONObject res) {
        // Subclasses overriding only the four-argument form still receive clicks through this
        // forwarder.
        onClick(context, widgetId, widgetSize, link);
    }
}
