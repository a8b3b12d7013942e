/*
 * Relative container view built from its own layout; children added through MyGroup.addView go
 * into the one_layout_relative root.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;

public class MyRelative extends MyGroup {

    public MyRelative(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
    }

    @Override
    public int getId() {
        return R.id.one_layout_relative;
    }
}
