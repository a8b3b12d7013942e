/*
 * Turns a text node into one text view, or into a linear layout holding two text views when the
 * node has a "tail" object. parseText applies colour, content, font size, layout, a padded height
 * with a shifted y, base settings, alignment, kerning and line limit. Content is translated
 * through the "language" table unless the data came from http. Static tables map font-weight names
 * to bold and alignment names to gravity, defaulting to normal and start.
 */
package org.belnofen.widget.parse.provider.parser;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.provider.parser.base.BaseParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyLinear;
import org.belnofen.widget.parse.provider.view.MyText;
import org.belnofen.widget.parse.provider.view.MyView;

public class TextParser extends BaseParser {
    /**
     * Lookups are exact-case. Only these eight spellings map to bold, so "medium" or "SEMIBOLD"
     * resolve to NORMAL in getTypeface.
     */
    private static Map<String, Integer> typefaceMap = new HashMap<>();
    private static Map<String, Integer> alignMap = new HashMap<>();
    static {
        typefaceMap.put("semibold", Typeface.BOLD);
        typefaceMap.put("Semibold", Typeface.BOLD);
        typefaceMap.put("bold", Typeface.BOLD);
        typefaceMap.put("Bold", Typeface.BOLD);
        typefaceMap.put("heavy", Typeface.BOLD);
        typefaceMap.put("Heavy", Typeface.BOLD);
        typefaceMap.put("black", Typeface.BOLD);
        typefaceMap.put("Black", Typeface.BOLD);

        // These keys are also case-sensitive: a null or unknown alignment, including "Right",
        // resolves to START in getGravity.
        alignMap.put("left", Gravity.START);
        alignMap.put("center", Gravity.CENTER);
        alignMap.put("right", Gravity.END);
    }
    public TextParser(Context context, float scale, UXProvider uxProvider) {
        super(context, scale, uxProvider);
    }

    @Override
    public MyView parse(Context context, DataMerge dataMerge) {
        int typeface = getTypeface(dataMerge.getString("fontWeight"));
        JSONObject joTail = dataMerge.getJSONObject("tail");
        if(joTail != null) {
            // 带尾部文本：前后两段文本放入同一个线性布局
            MyLinear myLinear = new MyLinear(context, uxProvider);
            // Both parts are parsed with the tail flag set, which forces their line spacing to
            // zero. The layout takes the main text's x and y with scale 1, and the main text is
            // then reset to 0,0 inside the layout.
            MyText preTextView = parseText(context, dataMerge, typeface, true);
            myLinear.setXY(1, preTextView.getX(), preTextView.getY());
            preTextView.setXY(scale, 0,0);

            typeface = getTypeface(joTail.getString("fontWeight"));
            DataMerge tailDataMerge = new DataMerge(joTail, dataMerge.langConfig, dataMerge.originHttpData);
            MyText tailTextView = parseText(context, tailDataMerge, typeface, true);
            // The offset applies only when both parts carry "fontSize". For example, a main size
            // of 12 and a tail size of 16 give floatY 4, so the tail's y becomes the main text's y
            // minus 4.
            if(dataMerge.containsKey("fontSize") && tailDataMerge.containsKey("fontSize")&&
                dataMerge.getInteger("fontSize") < tailDataMerge.getInteger("fontSize")) {
                // 如果前面字号小于后面，按字号差偏移
                int floatY = tailDataMerge.getInteger("fontSize") - dataMerge.getInteger("fontSize");
                tailTextView.setXY(scale, 0, preTextView.getY() - floatY);
            }else {
                // 否则不偏移
                tailTextView.setXY(scale, 0, 0);
            }
            // Adding the main text first puts the tail after it in the layout.
            myLinear.addView(preTextView);
            myLinear.addView(tailTextView);
            return myLinear;
        }else {
            return parseText(context, dataMerge, typeface, false);
        }
    }

    private MyText parseText(Context context, DataMerge dataMerge, int typeface, boolean tair) {
        MyText myText = new MyText(context, uxProvider, typeface);
        String fontColor = dataMerge.getString("fontColor");
        if(fontColor != null) {
            myText.setTextColor(fontColor);
        }
        String content = dataMerge.getString("content");
        if(content != null) {
            if(!dataMerge.fromHttp) {
                // http提供的文本不需要翻译
                content = translate(context, dataMerge.langConfig, content);
            }
            myText.setText(content);
        }
        Integer fontSize = dataMerge.getInteger("fontSize");
        // A missing font size defaults to 14, and that value also feeds the height calculation
        // below.
        if(fontSize == null) {
            fontSize = 14;
        }
        myText.setTextSize(scale, fontSize);
        setLayout(myText,dataMerge);
        Float spacing = dataMerge.getFloat("lineSpacing");
        // Spacing is zero for either part of a tail pair and for an absent or non-positive
        // "lineSpacing".
        if(tair || spacing == null || spacing <= 0) {
            spacing = 0.0f;
        }
        Float y = dataMerge.getY();
        Float h = dataMerge.getHeight();
        // A missing height becomes exactly fontSize plus spacing, so the else branch below
        // applies.
        if(null == h) {
            // 未设置高度时，按字号加行距计算
            h = fontSize + spacing;
        }
        // Example: fontSize 20, spacing 4, h 18. Since 18 < 24, the height becomes 29 and y
        // becomes y-2-2-2, that is y-6. With h 30 instead, the height is 35 and y is y-2.
        if(h < fontSize + spacing) {
            myText.setH(scale, fontSize + spacing + 5);
            myText.setY(scale, y - (fontSize -h) - spacing / 2 - 2);
        }else {
            myText.setH(scale, h + 5);
            myText.setY(scale, y - 2);
        }
        setBaseViewConfig(myText,dataMerge);
        setAlign(myText, dataMerge);
        Float kerning = dataMerge.getFloat("kerning");
        if(kerning != null) {
            myText.setKerning(scale, kerning);
        }
        Integer lineLimit = dataMerge.getInteger("lineLimit");
        if(lineLimit != null) {
            myText.setLineLimit(lineLimit);
        }

        Log.i("[UXWidget]",
                dataMerge.originUiData.getString("name") + ":\n"+
                        "x:"+myText.getX()+"\n"+
                        "y:"+myText.getY()+"\n"+
                        "w:"+myText.getW()+"\n"+
                        "h:"+myText.getH());
        return myText;
    }

    private void setAlign(MyText textView, DataMerge dataMerge) {
        Float w = dataMerge.getWidth();
        Float xR = dataMerge.getFloat("xR");
        String alignment = dataMerge.getString("alignment");
        // This runs after setLayout, so the x and width set here are applied last. For example,
        // alignment "Right" with xR 120 and no width gives x 0 and width 120.
        if(w == null && xR!= null && "right".equalsIgnoreCase(alignment)) {
            // 右对齐且未设置宽度时，x设为0，以xR作为宽度
            textView.setX(scale, 0f);
            textView.setW(scale, xR);
        }
        // Because the gravity lookup is case-sensitive, only lowercase "right" yields END, even
        // though the check above ignores case.
        textView.setAlign(getGravity(alignment));
    }

    /**
     * 按目标语言取值
     */
    private String translate(Context context, JSONObject langConfig, String content) {
        if(langConfig == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return content;
        }
        String defaultLocale = langConfig.getString("defaultLocale");
        LocaleList locales = context.getResources().getConfiguration().getLocales();
        Locale locale = locales.get(0);
        String myLocale;
        String languageTag = locale.toLanguageTag();
        if(languageTag.startsWith("zh-Hans")) {
            myLocale = "zh-CN";
        }else if(languageTag.startsWith("zh-Hant")) {
            myLocale = "zh-TW";
        }else {
            String[] split = languageTag.split("-");
            myLocale = split[0];
        }
        // Text translations live under "language", keyed by the source text. The locale key and
        // defaultLocale fallback work as in ImageParser.
        JSONObject language = langConfig.getJSONObject("language");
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

    private int getTypeface(String fontStyle) {
        Integer code = typefaceMap.get(fontStyle);
        if(null == code) {
            return Typeface.NORMAL;
        }else {
            return code;
        }
    }

    private int getGravity(String align) {
        Integer gravity = alignMap.get(align);
        if(gravity == null) {
            return Gravity.START;
        }else {
            return gravity;
        }
    }
}
