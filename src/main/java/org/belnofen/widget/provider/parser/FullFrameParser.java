/*
 * Builds one image that covers the whole provider area with fitXY scaling, sized from the
 * provider's width and height instead of the element's own bounds; unlike the other parsers it
 * does not check "hide".
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class FullFrameParser extends BaseParser{
    public FullFrameParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData){
        JSONObject element = viewData.getElement(eId);

        MyImg img = new MyImg(context, provider, "fitXY");
        img.setContent(eId, viewData.getImgManage());
        String click = element.getString("click");
        // A missing or empty click target is replaced by "app", written into the element object
        // itself before setUrl reads it.
        if(click == null || click.isEmpty()){
            element.put("click", "app");
        }
        img.setWH(scale, provider.getWidth(), provider.getHeight());
        img.setUrl(appWidgetId, element);
        return img;
    }
}
