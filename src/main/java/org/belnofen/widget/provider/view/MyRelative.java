/*
 * Builds a relative-layout container as RemoteViews, and children are nested through
 * MyGroup.addView; getId returns the relative layout's id, which every setter targets.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;

public class MyRelative extends MyGroup {


    public MyRelative(Context context, Provider provider) {
        super(context, provider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_relative);
    }

    @Override
    public int getId() {
        return R.id.one_layout_relative;
    }
}
