/*
 * Logs each click's widget id, appId, category, size, url and dataKey under the "[widget_sdk]"
 * tag, then applies the base routing unchanged.
 */
package org.belnofen.widget.callback;

import android.content.Context;
import android.util.Log;

public class DefaultOnWidgetClickCallback extends BaseOnWidgetClickCallback{
    @Override
    public void onClick(Context context, int appWidgetId, String appId, String category, String size, String url, String dataKey, String audioUrl) {
        Log.i("[widget_sdk]","widget onClick: "+appWidgetId+"_"+appId+"_"+category+"_"+size+"_"+url+"_"+dataKey);
        super.onClick(context, appWidgetId, appId, category, size, url, dataKey, audioUrl);
    }
}
