/*
 * Builds a linear layout view from a merged UI node. It creates the view with a caller-chosen
 * orientation value and then applies the layout and base view settings.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyLinear;
import org.belnofen.widget.parse.provider.view.MyView;

public class LinearParser extends BaseParser {
    public LinearParser(Context context, float scale, UXProvider uxProvider) {
        super(context, scale, uxProvider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {
        // The single-argument form always passes orientation 0. Callers that need a different
        // value use the three-argument overload.
        return parse(context, dataMerge, 0);
    }

    public MyView parse(Context context, DataMerge dataMerge, int mOrientation) {
        MyLinear myLinear = new MyLinear(context,uxProvider, mOrientation);
        setLayout(myLinear,dataMerge);
        setBaseViewConfig(myLinear,dataMerge);
        return myLinear;
    }
}
