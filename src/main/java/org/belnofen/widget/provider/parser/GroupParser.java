/*
 * Builds an empty MyFrame container for a group element, placed by BaseParser.setLayout and given
 * the element's click target; a hidden group yields null.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyFrame;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class GroupParser extends BaseParser{
    public GroupParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData){
        JSONObject element = viewData.getElement(eId);

        if(Boolean.TRUE.equals(element.getBoolean("hide"))){
            return null;
        }

        MyFrame frame = new MyFrame(context, provider);
        // Below API 31 this changes nothing, so the frame keeps its default position and size.
        setLayout(frame, element);
        frame.setUrl(appWidgetId, element);
        return frame;
    }
}
