/*
 * Base class for the parsers that turn one widget's merged JSON data into a MyView. getParser
 * picks a concrete parser by type name, and each parser shares the context, scale factor and
 * UXProvider kept here. Subclasses override parse, then call setLayout to place and size the view
 * and setBaseViewConfig to apply colour and opacity. Both helpers read keys through DataMerge, so
 * key case does not matter and request data wins over layout-file data.
 */
package org.belnofen.widget.parse.provider.parser.base;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.FrameParser;
import org.belnofen.widget.parse.provider.parser.ImageParser;
import org.belnofen.widget.parse.provider.parser.RichTextParser;
import org.belnofen.widget.parse.provider.parser.StateParser;
import org.belnofen.widget.parse.provider.parser.TextParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyView;

public class BaseParser {

    protected Context context;
    protected float scale;
    protected UXProvider uxProvider;

    public BaseParser(Context context, float scale, UXProvider uxProvider) {
        this.context = context;
        this.scale = scale;
        this.uxProvider = uxProvider;
    }

    /**
     * Returns null for any name other than the five listed, so callers must check the result;
     * matching is exact and case-sensitive, e.g. "Text" gives null.
     */
    public static BaseParser getParser(Context context, String name, float scale, UXProvider uxProvider) {
        BaseParser parser = null;
        switch (name) {
            case "text":
                parser = new TextParser(context, scale, uxProvider);
                break;
            case "image":
                parser = new ImageParser(context, scale, uxProvider);
                break;
            case "frame":
                parser = new FrameParser(context, scale, uxProvider);
                break;
            case "state":
                parser = new StateParser(context, scale, uxProvider);
                break;
            case "rich":
                parser = new RichTextParser(context, scale, uxProvider);
                break;
        }
        return parser;
    }

    /**
     * The default yields no view; each concrete parser supplies its own.
     */
    public MyView parse(Context context, DataMerge dataMerge) {
        return null;
    }

    // 构建widget,设置X、Y、width、height
    public int setLayout(MyView widget, DataMerge info) {
        // Result code: 1 when both width and height are set, -1 when only width is set, -2 when
        // only height is set, -3 when neither is set, and 0 when isFullScreen is true, which
        // overrides the others. Below Android 12 nothing is applied and 1 is returned.
        int flag = 1;
        // 只适配12及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Float X = info.getX(), Y = info.getY();
            if (X != null && Y != null) {
                widget.setXY(scale, X, Y);
            } else {
                Log.e("[UXWidget]", "X或Y为空:" + info.originUiData.toJSONString());
            }
            Float width = info.getWidth(), height = info.getHeight();
            if (width != null && height != null) {
                widget.setWH(scale, width, height);
            } else if (width != null) {
                flag = -1;
                widget.setW(scale, width);
            } else if (height != null) {
                flag = -2;
                widget.setH(scale, height);
            } else {
                flag = -3;
                Log.i("[UXWidget]", "宽度或高度为空:" + info.originUiData.toJSONString());
            }
            // The key's presence is checked only in the layout-file data, but its value may come
            // from request data.
            if (info.containsKey("isFullScreen")) {
                if (info.getBooleanValue("isFullScreen")) {
                    widget.setFullScreen(scale);
                    flag = 0;
                }
            }
        }
        return flag;
    }

    public void setBaseViewConfig(MyView view, DataMerge info) {
        String backgroundColor = info.getString("backgroundColor");
        if (backgroundColor != null) {
            view.setBackgroundColor(backgroundColor);
        }
        Float opacity = info.getFloat("opacity");
        if (opacity != null) {
            view.setOpacity(opacity);
        }
        // Applied after opacity, so when both keys exist rOpacity is the alpha that stays.
        Float rOpacity = info.getFloat("rOpacity");
        if (rOpacity != null) {
            view.setOpacity(rOpacity);
        }
    }
}
