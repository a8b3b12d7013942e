/*
 * Builds a linear container from a horizontal or a vertical layout, and adds children through
 * MyGroup.addView. getId returns the same id whichever layout was inflated.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;

public class MyLinear extends MyGroup {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    /**
     * The one-argument constructor leaves this HORIZONTAL and always uses the horizontal layout.
     */
    private int mOrientation = HORIZONTAL;

    public MyLinear(Context context, Provider provider) {
        super(context, provider);
        this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
    }

    public MyLinear(Context context, Provider provider, int orientation) {
        super(context, provider);
        mOrientation = orientation;
        // Any value other than HORIZONTAL, not only VERTICAL, selects the vertical layout.
        if (orientation == HORIZONTAL) {
            this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_h);
        } else {
            this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_layout_linear_v);
        }
    }

    @Override
    public int getId() {
        return R.id.one_layout_linear;
    }

}
