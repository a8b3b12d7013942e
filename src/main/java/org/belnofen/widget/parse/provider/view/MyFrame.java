/*
 * Frame container view inflated from a frame layout. setLink makes a tap anywhere on the frame
 * open UXWidgetReceiveActivity, carrying the widget id, widget size and deep link as extras.
 */
package org.belnofen.widget.parse.provider.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.UXWidgetReceiveActivity;
import org.belnofen.widget.parse.provider.UXProvider;

public class MyFrame extends MyGroup {

    public MyFrame(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_frame);
    }

    public void setLink(UXProvider uxProvider, String deepLink) {
        Intent intent = new Intent(mContext, UXWidgetReceiveActivity.class);
        intent.putExtra("widgetId", uxProvider.getUXWidgetId());
        intent.putExtra("widgetSize", uxProvider.getUXWidgetSize());
        intent.putExtra("link", deepLink);
        intent.putExtra("tag", deepLink);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // A random request code from 0 to 9999 keeps frames with different links apart. Matching
        // intents with the same code share one PendingIntent, and FLAG_UPDATE_CURRENT would
        // overwrite its extras.
        PendingIntent pendingIntent =  PendingIntent.getActivity(mContext, (int)(Math.random() * 10000), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mRemoteViews.setOnClickPendingIntent(getId(), pendingIntent);
    }

    @Override
    public int getId() {
        return R.id.one_layout_frame;
    }
}
