/*
 * Builds the click PendingIntent that opens UXWidgetReceiveActivity with the widget id and target
 * uri as extras. FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the
 * same requestCode, so each distinct target needs its own request code.
 */
package org.belnofen.widget.parse.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.belnofen.widget.parse.UXWidgetReceiveActivity;

public class ClickHelper {

    public static PendingIntent getLaunchIntent(Context context, String widgetId, int requestCode, String uri) {
        Intent intent = null;
        Intent newIntent = new Intent(context, UXWidgetReceiveActivity.class);
        newIntent.putExtra("widgetId", widgetId);
        newIntent.putExtra("tag", uri);

        intent = newIntent;
        intent.addFlags(0x00020000);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
