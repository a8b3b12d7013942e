/*
 * Builds a static image view from an image element: scale mode from contentMode, clipped bounds,
 * opacity, image content looked up by element id, and then the click target. GifParser and
 * ImageAnimParser extend it and reuse its clipping setLayout.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImg;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;

public class ImageParser extends BaseParser{
    public ImageParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData){
        JSONObject element = viewData.getElement(eId);

        if(Boolean.TRUE.equals(element.getBoolean("hide"))){
            return null;
        }

        MyImg img;
        String contentMode = element.getString("contentMode");
        if("full".equals(contentMode)){
            img = new MyImg(context, provider, "fitXY");
        }else{
            img = new MyImg(context, provider, "fitCenter");
        }
        String src = element.getString("src");

        setLayout(img, element);

        Float opacity = element.getFloat("opacity");
        if(opacity ==  null){
            opacity = 1f;
        }
        img.setOpacity(opacity);
        if(src != null && !src.isEmpty()){
            img.setContent(eId, viewData.getImgManage());
        }
        img.setUrl(appWidgetId, element);

        return img;
    }

    /**
     * Clipping needs all four of x, y, width and height; if any is missing, BaseParser.setLayout
     * runs instead and may set only some of them. When all four are present, clipping runs on
     * every API level.
     */
    @Override
    public void setLayout(MyView v, JSONObject element){
        Float x = element.getFloat("x"), y = element.getFloat("y"),
                w = element.getFloat("width"),
                h = element.getFloat("height");

        if(x == null || y == null || w == null || h == null){
            super.setLayout(v,element);
            return;
        }

        // Clip the image bounds to the provider area
        float newx = x;
        float newy = y;
        float neww = w;
        float newh = h;
        // With provider width 200: x = -30 and w = 100 give x 0 and width 70, and x = 150 and w =
        // 100 give width 50 (200 - 150). Clipping works on unscaled values; scale is applied only
        // in setXY and setWH.
        if(x < 0){
            newx = 0;
            neww = Math.min(provider.getWidth(), x + w);
        }else{
            neww = Math.min(provider.getWidth() - x, w);
        }
        if(y < 0){
            newy = 0;
            newh = Math.min(provider.getHeight(), y + h);
        }else{
            newh = Math.min(provider.getHeight() - y, h);
        }

        v.setXY(scale, newx, newy);
        v.setWH(scale, neww, newh);
    }
}
