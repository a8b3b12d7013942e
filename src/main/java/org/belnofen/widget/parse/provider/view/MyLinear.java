/*
 * Linear container view whose orientation is fixed at construction by choosing a horizontal or
 * vertical layout file. Both layouts expose the same root id, so children are added the same way
 * either way.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;

public class MyLinear extends MyGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private int mOrientation = HORIZONTAL;

    public MyLinear(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
    }

    public MyLinear(Context context, UXProvider uxProvider, int orientation) {
        super(context, uxProvider);
        mOrientation = orientation;
        // Any value other than HORIZONTAL, not only VERTICAL, gives the vertical layout.
        if (orientation == HORIZONTAL) {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
        } else {
            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_v);
        }
    }

    @Override
    public int getId() {
        return R.id.one_layout_linear;
    }
}
