/*
 * Runs the same steps as ImageParser but builds a MyImgAnim that carries the AnimInfo which
 * AnimInfo.getAnim derives from the provider and the element. getParser picks this parser for
 * image elements whose first animation has a type, and a hidden element yields null.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyImgAnim;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.AnimInfo;
import org.belnofen.widget.provider.view.support.ViewData;

public class ImageAnimParser extends ImageParser{
    public ImageAnimParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData){
        JSONObject element = viewData.getElement(eId);

        if(Boolean.TRUE.equals(element.getBoolean("hide"))){
            return null;
        }

        AnimInfo animInfo = AnimInfo.getAnim(provider, element);

        MyImgAnim img;
        String contentMode = element.getString("contentMode");
        if("full".equals(contentMode)){
            img = new MyImgAnim(context, provider, "fitXY", animInfo);
        }else{
            img = new MyImgAnim(context, provider, "fitCenter", animInfo);
        }
        String src = element.getString("src");

        // This is ImageParser's clipping setLayout, not the base one.
        setLayout(img, element);

        Float opacity = element.getFloat("opacity");
        if(opacity ==  null){
            opacity = 1f;
        }
        img.setOpacity(opacity);
        // Without a src the view still gets layout, opacity and a click target, but no image
        // content is loaded.
        if(src != null && !src.isEmpty()){
            img.setContent(eId, viewData.getImgManage());
        }
        img.setUrl(appWidgetId, element);

        return img;
    }
}
