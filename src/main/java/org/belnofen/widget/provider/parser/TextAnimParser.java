/*
 * Builds animated text for text elements whose first animation has a type. It follows
 * TextParser.parse step for step, but the view is a MyTextAnim that carries the AnimInfo from
 * AnimInfo.getAnim. Typeface, clock format, alignment, line height and padding come from the
 * inherited TextParser helpers.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyTextAnim;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.AnimInfo;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.ScreenUtil;

public class TextAnimParser extends TextParser{
    public TextAnimParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData){
        JSONObject element = viewData.getElement(eId);

        if(Boolean.TRUE.equals(element.getBoolean("hide"))){
            return null;
        }

        AnimInfo animInfo = AnimInfo.getAnim(provider, element);

        String dataType = element.getString("dataType");
        int typeface = getTypeface(element.getString("fontWeight"));
        MyTextAnim t = new MyTextAnim(context, provider, dataType, typeface, animInfo);

        Float opacity = element.getFloat("opacity");
        if(opacity ==  null){
            opacity = 1f;
        }
        t.setOpacity(opacity);
        String color = element.getString("fontColor");
        if(color != null){
            t.setTextColor(color);
        }

        String content = element.getString("content");
        if(content != null){
            t.setText(content, typeface);
        }
        // setTextClock takes a MyText, so the MyTextAnim is passed in as one; it only acts when
        // dataType is "time-clock-digital".
        setTextClock(context, t, dataType, element);


        // A missing size defaults to 12, and kerning below reuses this value; getPadding applies
        // the same default on its own.
        Integer fontSize = element.getInteger("fontSize");
        if(fontSize == null){
            fontSize = 12;
        }
        float dpi = ScreenUtil.getDpi(context);
        t.setTextSize(scale, fontSize, dpi);
        // The inherited setLayout calls TextParser's setWidthHeight, so a width or height is
        // skipped when textAutoResize marks it automatic.
        setLayout(t, element);

        setAlign(t, element);
        setLineHeight(t, element);
        setPadding(t, element);

        Float letterSpacing = element.getFloat("letterSpacing");
        if(letterSpacing != null){
            t.setKerning(scale, letterSpacing, fontSize);
        }

        Integer lineLimit = element.getInteger("lineLimit");
        if(lineLimit != null){
            t.setLineLimit(lineLimit);
        }

        t.setUrl(appWidgetId, element);

        return t;
    }
}
