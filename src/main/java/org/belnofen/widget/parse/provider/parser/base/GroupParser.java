/*
 * Parser base for container widgets: addView nests a child view's RemoteViews inside the parent
 * group's root view, using the scale and provider inherited from BaseParser.
 */
package org.belnofen.widget.parse.provider.parser.base;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.view.MyGroup;
import org.belnofen.widget.parse.provider.view.MyView;

public class GroupParser extends BaseParser {

    public GroupParser(Context context, float scale, UXProvider uxProvider) {
        super(context, scale, uxProvider);
    }

    public void addView(MyGroup parent, MyView widget) {
        parent.addView(widget);
    }
}
