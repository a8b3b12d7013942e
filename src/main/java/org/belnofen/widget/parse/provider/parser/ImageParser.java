/*
 * Builds an image view from a merged UI node and picks where its content comes from. When the node
 * has a name, a non-empty "content" from the http data is tried first. An empty value, or a
 * setContent call that returns false, falls back to the UI node's own content. That fallback
 * content can be swapped for a locale-specific value through the "images" table of the language
 * config. Every path passes the full-screen flag and the provider's width and height to
 * setContent.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyImg;
import org.belnofen.widget.parse.provider.view.MyView;

public class ImageParser extends BaseParser {
    public ImageParser(Context context, float scale, UXProvider uxProvider) {
        super(context, scale, uxProvider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {
        MyImg myImage = new MyImg(context,uxProvider);
        setLayout(myImage,dataMerge);
        setBaseViewConfig(myImage,dataMerge);

        boolean isFullScreen = false;
        // The flag stays false unless the key is present and true, so a node without
        // "isFullScreen" is never treated as full screen.
        if(dataMerge.containsKey("isFullScreen") && dataMerge.getBooleanValue("isFullScreen")) {
            isFullScreen = true;
        }
        // Only named nodes consult the http data; unnamed nodes go straight to the UI content.
        if(dataMerge.hasName) {
            // 优先使用http提供的content
            String content = dataMerge.httpData.getString("content");
            // Empty http content counts as absent. Non-empty content is handed to setContent, and
            // a false return takes the same fallback below.
            if (content == null || content.isEmpty()) {
                useUiContent(myImage, dataMerge, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight());
            } else if(!myImage.setContent(content, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight())) {
                // 从远程读取失败，使用figma设置
                Log.w("[UXWidget]", "http提供的content读取失败，使用figma提供的content");
                useUiContent(myImage, dataMerge, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight());
            }
        }else {
            useUiContent(myImage, dataMerge, isFullScreen, uxProvider.getWidth(), uxProvider.getHeight());
        }
        Log.i("[UXWidget]",
                dataMerge.originUiData.getString("name") + ":\n"+
                "x:"+myImage.getX()+"\n"+
                "y:"+myImage.getY()+"\n"+
                "w:"+myImage.getW()+"\n"+
                "h:"+myImage.getH());
        return myImage;
    }

    /**
     * 使用figma提供的内容配图
     */
    public void useUiContent(MyImg myImage, DataMerge dataMerge, boolean isFullScreen, int width, int height) {
        // Translation runs before the emptiness check, so a translation entry that resolves to
        // null also ends in the warning branch and leaves the image without content.
        String content = dataMerge.originUiData.getString("content");
        content = translate(context, dataMerge.langConfig, content);
        if (content != null && !content.isEmpty()) {
            if(!myImage.setContent(content, isFullScreen, width, height)) {
                Log.w("[UXWidget]", "读取img的content失败:"+dataMerge.originUiData.toJSONString());
            }
        }else {
            Log.w("[UXWidget]", "存在未设置content的img:"+dataMerge.originUiData.toJSONString());
        }
    }

    /**
     * 按目标语言取值
     */
    private String translate(Context context, JSONObject langConfig, String content) {
        // LocaleList needs API 24 (N). Below that, or without a language config, the content is
        // returned untranslated.
        if(langConfig == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return content;
        }
        String defaultLocale = langConfig.getString("defaultLocale");
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.get(0);
        String myLocale;
        String languageTag = locale.toLanguageTag();
        // The first system locale's tag becomes the lookup key. For example, "zh-Hans-CN" gives
        // "zh-CN", "zh-Hant-TW" gives "zh-TW", and "en-US" gives "en".
        if(languageTag.startsWith("zh-Hans")) {
            myLocale = "zh-CN";
        }else if(languageTag.startsWith("zh-Hant")) {
            myLocale = "zh-TW";
        }else {
            String[] split = languageTag.split("-");
            myLocale = split[0];
        }
        // The content string itself is the key into the "images" table. When its entry lacks the
        // system locale, the defaultLocale entry is returned, which is null if that key is also
        // missing.
        JSONObject language = langConfig.getJSONObject("images");
        if(language != null && language.containsKey(content)) {
            JSONObject translation = language.getJSONObject(content);
            if(translation.containsKey(myLocale)) {
                // 使用系统语言取值
                return translation.getString(myLocale);
            }else {
                // 使用默认语言文本
                return translation.getString(defaultLocale);
            }
        }else {
            return content;
        }
    }
}
