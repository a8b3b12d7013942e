/*
 * Container view base: addView appends a child's RemoteViews into this group's root view, so
 * subclasses must create mRemoteViews and override getId.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;

public class MyGroup extends MyView {

    public MyGroup(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
    }

    public void addView(MyView child) {
        mRemoteViews.addView(getId(), child.remoteView());
    }


}
