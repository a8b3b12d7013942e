/*
 * Builds an animated GIF view from the GifInfo that the image manager holds for this element id. A
 * hidden element, or one with no GifInfo, yields null. Layout uses the clipping setLayout
 * inherited from ImageParser, and then opacity, frames and the click target are applied.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyGif;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.GifInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class GifParser extends ImageParser{
    public GifParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData){
        JSONObject element = viewData.getElement(eId);

        if(Boolean.TRUE.equals(element.getBoolean("hide"))){
            return null;
        }

        GifInfo gifInfo = viewData.getImgManage().getGifInfo(eId);
        if(gifInfo == null){
            return null;
        }

        MyGif img;
        String contentMode = element.getString("contentMode");
        // "full" stretches the image with fitXY; any other or missing contentMode keeps the aspect
        // ratio with fitCenter.
        if("full".equals(contentMode)){
            img = new MyGif(context, provider, "fitXY", gifInfo);
        }else{
            img = new MyGif(context, provider, "fitCenter", gifInfo);
        }
        setLayout(img, element);

        Float opacity = element.getFloat("opacity");
        // A missing opacity means fully opaque, 1.
        if(opacity ==  null){
            opacity = 1f;
        }
        img.setOpacity(opacity);
        img.setContent(gifInfo);

        img.setUrl(appWidgetId, element);

        return img;
    }
}
