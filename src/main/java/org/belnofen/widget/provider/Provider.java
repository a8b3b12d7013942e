package org.belnofen.widget.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.view.support.ViewData;

/**
 * provider of a widget built from a figma layout file
 */
public interface Provider {

    /**
     * the path of the figma layout file of this widget
     */
    String getFigmaFilePath();

    /**
     * param parameter that must be set and unique identification for every app
     */
    String getAppId();

    /**
     * the size of the widget: small, medium or large
     */
    String getSize();
    /**
     * Snapshot layout shown when building the views fails.
     */
    int getDefaultLayout();

    /**
     * load a large json that includes all information of widget ui
     * @param context object
     * @param appWidgetId the unique id for every widget
     * @return json data object
     */
    JSONObject getView(Context context, int appWidgetId);

    /**
     * the method of build up widget view
     * @param context object
     * @param appWidgetManager AppWidgetManager object
     * @param appWidgetId the unique id for every widget
     * @param viewData VO class to hold json and img resource
     * @return remoteViews object
     */
    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager,
                                 int appWidgetId, ViewData viewData);

    /**
     * Rebuilds the given widget ids asynchronously.
     */
    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    /**
     * Width and height hold the frame size of the most recent build; they are shared by all
     * instances of this provider.
     */
    void setHeight(int height);

    void setWidth(int width);

    int getHeight();

    int getWidth();

}
