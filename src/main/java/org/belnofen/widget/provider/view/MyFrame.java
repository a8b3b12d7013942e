/*
 * Builds a frame container as RemoteViews from the frame layout, and returns that layout's id so
 * the inherited MyView setters act on it.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;

public class MyFrame extends MyView {

    public MyFrame(Context context, Provider provider) {
        super(context, provider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_frame);
    }

    @Override
    public int getId() {
        return R.id.one_layout_frame;
    }
}
