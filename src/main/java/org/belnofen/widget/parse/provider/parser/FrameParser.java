/*
 * Builds a frame view from one merged UI node. It creates the frame, attaches a link when the node
 * supplies one, and then applies the layout and the shared base view settings from BaseParser.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyFrame;
import org.belnofen.widget.parse.provider.view.MyView;

public class FrameParser extends BaseParser {
    public FrameParser(Context context, float scale, UXProvider uxProvider) {
        super(context, scale, uxProvider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {
        MyFrame myFrame = new MyFrame(context,uxProvider);
        String link = dataMerge.getString("link");
        // A missing "link" key leaves the frame without a link; layout and base settings are
        // applied either way.
        if(link != null) {
            myFrame.setLink(uxProvider, link);
        }
        setLayout(myFrame,dataMerge);
        setBaseViewConfig(myFrame,dataMerge);
        return myFrame;
    }
}
