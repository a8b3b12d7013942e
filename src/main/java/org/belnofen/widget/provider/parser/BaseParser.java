/*
 * Turns one element of a widget's layout JSON, looked up by id in ViewData, into a MyView. The
 * static getParser reads the element's "type" and whether its first animation has a type, and
 * returns the matching subclass built with the same widget id, element id, scale and Provider; the
 * caller then calls parse on it. setLayout and its helpers copy x, y, width and height from the
 * element onto a view, always passing the shared scale, and subclasses override them to clip or to
 * skip sizes.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class BaseParser {
    protected Context context;
    protected Provider provider;
    protected String eId;
    protected int appWidgetId;
    protected  float scale;

    public BaseParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        this.context = context;
        this.eId = eId;
        this.appWidgetId = appWidgetId;
        this.scale = scale;
        this.provider = provider;
    }

    /**
     * Returns null here; each parser that getParser can return overrides this.
     */
    public MyView parse(Context context, ViewData viewData){
        return null;
    }

    public static BaseParser getParser(Context context, int appWidgetId, String eId, ViewData viewData, float scale, Provider provider){
        int type;
        // An unknown element id yields null before any field of the element is read.
        JSONObject element = viewData.getElement(eId);
        if(element == null){
            return null;
        }

        String typeName = element.getString("type");
        String anAnim = null;
        JSONArray animations = element.getJSONArray("animations");
        // Only the first animation's type is checked; a missing or empty array leaves anAnim null,
        // so the plain parsers below are used.
        if(animations != null && animations.size() > 0){
            anAnim = animations.getJSONObject(0).getString("type");
        }

        // Only "image" and "text" have animated parsers; an animated element of any other type
        // falls through to the plain mapping.
        if(anAnim != null){
            switch (typeName){
                case "image":
                    return new ImageAnimParser(context, appWidgetId, eId, scale, provider);
                case "text":
                    return new TextAnimParser(context, appWidgetId, eId, scale, provider);
            }
        }


        // The name maps to a code and the code to a parser: "gif" gives 4, which builds a
        // GifParser. Any other name gives 0, which no case below matches, so null is returned.
        switch (typeName){
            case "group":
                type = 1;
                break;
            case "fullFrame":
                type = 2;
                break;
            case "image":
                type = 3;
                break;
            case "gif":
                type = 4;
                break;
            case "text":
                type = 5;
                break;
            default:
                type = 0;
        }

        switch (type){
            case 1:
                return new GroupParser(context, appWidgetId, eId, scale, provider);
            case 2:
                return new FullFrameParser(context, appWidgetId, eId, scale, provider);
            case 3:
                return new ImageParser(context, appWidgetId, eId, scale, provider);
            case 4:
                return new GifParser(context, appWidgetId, eId, scale, provider);
            case 5:
                return new TextParser(context, appWidgetId, eId, scale, provider);
        }


        return null;

    }

    public void setLayout(MyView v, JSONObject element){
        // Position and size are only applied on API 31 and above
        if(Build.VERSION.SDK_INT < 31){
            return;
        }

        setXY(v, element);
        setWidthHeight(v, element);
    }

    public void setXY(MyView v, JSONObject element){
        Float x = element.getFloat("x"), y = element.getFloat("y");

        // If either coordinate is missing, position is left as it was and an error is logged;
        // setLayout still goes on to apply the size.
        if(x == null || y == null){
            Log.e("[widget_sdk]", "X或Y为空:" + element.toJSONString());
            return ;
        }

        v.setXY(scale, x, y);
    }

    public void setWidthHeight(MyView v, JSONObject element){
        Float w = element.getFloat("width"),
                h = element.getFloat("height");

        // Both sizes go through setWH together, and a single size sets only that dimension: width
        // 100 with no height calls setW(scale, 100). With neither, only an info log is written.
        if(w != null && h != null){
            v.setWH(scale, w, h);
            return;
        }

        if(w != null){
            v.setW(scale, w);
            return;
        }

        if(h != null){
            v.setH(scale, h);
            return;
        }

        Log.i("[widget_sdk]", "宽度和高度为空:" + element.toJSONString());
    }
}
