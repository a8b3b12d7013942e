/*
 * Contract that every widget size provider fulfils. It supplies the widget id and size string, the
 * layout and config asset names, a static empty layout resource and the design width and height
 * that BaseProvider scales. It also declares the data fetch, view building and update steps that
 * BaseProvider implements.
 */
package org.belnofen.widget.parse.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.WidgetUpdateInfo;

public interface UXProvider {
    String getUXWidgetId();

    String getUXWidgetSize();

    String getFigmaFilePath();

    String getConfigFilePath();

    void update(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds);

    int getEmptyLayout();

    /**
     * Design width in unscaled units. BaseProvider multiplies it by the computed scale to size its
     * container in dp.
     */
    int getWidth();

    int getHeight();

    RemoteViews buildRemoteViews(Context context, AppWidgetManager appWidgetManager, WidgetUpdateInfo widgetUpdateInfo);

    WidgetUpdateInfo getLayoutInfo(Context context, WidgetRoleInfo widgetRoleInfo);
}
