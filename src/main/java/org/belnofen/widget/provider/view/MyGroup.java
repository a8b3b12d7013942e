/*
 * Adds nesting to MyView: addView appends a child's RemoteViews into this group's view at the id
 * getId returns.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;

import org.belnofen.widget.provider.Provider;

public class MyGroup extends MyView {

    public MyGroup(Context context, Provider provider) {
        super(context, provider);
    }

    public void addView(MyView view) {
        // The child's RemoteViews is nested as it is, so set the child up before or after adding
        // it.
        mRemoteViews.addView(getId(), view.mRemoteViews);
    }
}
