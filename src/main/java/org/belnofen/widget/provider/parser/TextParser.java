/*
 * Builds a text view from a text element, and a clock when dataType is "time-clock-digital" and a
 * format string is present. Static maps turn fontWeight names into a Typeface style and
 * "horizontal|vertical" pairs into Gravity flags. parse applies typeface, opacity, color, content,
 * clock format, font size, layout, alignment, line height, padding, letter spacing and line limit,
 * and then the click target; TextAnimParser repeats these steps through the same protected
 * helpers.
 */
package org.belnofen.widget.provider.parser;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.MyText;
import org.belnofen.widget.provider.view.MyView;
import org.belnofen.widget.provider.view.support.ViewData;
import org.belnofen.widget.util.ScreenUtil;

public class TextParser extends BaseParser{
    /**
     * Keys are case-sensitive and only the listed names map to bold; any other weight, including
     * null, becomes Typeface.NORMAL in getTypeface.
     */
    protected static Map<String, Integer> typefaceMap = new HashMap<>();
    /**
     * "left" and "right" map to START and END, so the horizontal side follows the layout
     * direction.
     */
    protected static Map<String, Integer> alignMap = new HashMap<>();
    static{
        typefaceMap.put("semibold", Typeface.BOLD);
        typefaceMap.put("Semibold", Typeface.BOLD);
        typefaceMap.put("bold", Typeface.BOLD);
        typefaceMap.put("Bold", Typeface.BOLD);
        typefaceMap.put("heavy", Typeface.BOLD);
        typefaceMap.put("Heavy", Typeface.BOLD);
        typefaceMap.put("black", Typeface.BOLD);
        typefaceMap.put("Black", Typeface.BOLD);


        alignMap.put("left|top", Gravity.START | Gravity.TOP);
        alignMap.put("left|bottom", Gravity.START | Gravity.BOTTOM);
        alignMap.put("left|center", Gravity.START | Gravity.CENTER_VERTICAL);
        alignMap.put("right|top", Gravity.END | Gravity.TOP);
        alignMap.put("right|bottom", Gravity.END | Gravity.BOTTOM);
        alignMap.put("right|center", Gravity.END | Gravity.CENTER_VERTICAL);
        alignMap.put("center|top", Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        alignMap.put("center|bottom", Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        alignMap.put("center|center", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public TextParser(Context context, int appWidgetId, String eId, float scale, Provider provider){
        super(context, appWidgetId, eId, scale, provider);
    }

    @Override
    public MyView parse(Context context, ViewData viewData){
        JSONObject element = viewData.getElement(eId);

        if(Boolean.TRUE.equals(element.getBoolean("hide"))){
            return null;
        }

        int typeface = getTypeface(element.getString("fontWeight"));
        String dataType = element.getString("dataType");
        MyText t = new MyText(context, provider, dataType, typeface);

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
        setTextClock(context, t, dataType, element);


        Integer fontSize = element.getInteger("fontSize");
        if(fontSize == null){
            fontSize = 12;
        }
        float dpi = ScreenUtil.getDpi(context);
        t.setTextSize(scale, fontSize, dpi);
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

    @Override
    public void setWidthHeight(MyView v, JSONObject element){
        Float w = element.getFloat("width"),
                h = element.getFloat("height");
        String auto = element.getString("textAutoResize");

        // Width and height are set separately, and a dimension is skipped when textAutoResize
        // names it as automatic: "autoWidth" with both sizes present sets only the height. A
        // missing size is skipped without a log.
        if (w != null && !"autoWidth".equals(auto)) {
            v.setW(scale, w);
        }
        if (h != null && !"autoHeight".equals(auto)) {
            v.setH(scale, h);
        }
    }

    protected static void setTextClock(Context context, MyText t, String dataType, JSONObject element){
        if(!"time-clock-digital".equals(dataType)){
            return;
        }

        JSONObject dataFormat = element.getJSONObject("dataFormat");
        if(dataFormat == null || !dataFormat.containsKey("time-clock-digital")){
            return;
        }

        JSONObject fmt = dataFormat.getJSONObject("time-clock-digital");
        String formatStr = fmt.getString("format");
        if(formatStr == null){
            return;
        }

        // An explicit system setting of "12" or "24" wins; otherwise DateFormat.is24HourFormat
        // decides. Either way the same format string goes into only one slot, the 12-hour or the
        // 24-hour one.
        String time = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
        if("12".equals(time)){
            t.setFormat12Hour(formatStr);
        }else if("24".equals(time)){
            t.setFormat24Hour(formatStr);
        }else{
            if(DateFormat.is24HourFormat(context)){
                t.setFormat24Hour(formatStr);
            }else{
                t.setFormat12Hour(formatStr);
            }
        }
    }

    protected void setLineHeight(MyText t, JSONObject element){
        Float lineHeight = element.getFloat("lineHeight");
        if(lineHeight != null){
            t.setLineHeight(scale, lineHeight);
        }
    }

    /**
     * Padding is half of fontSize minus lineHeight, multiplied by scale and density, then
     * truncated after adding 0.5. With fontSize 16, lineHeight 12, scale 1 and dpi 2, that is 4 ×
     * 2 × 0.5 + 0.5 = 4.5, which becomes 4. A lineHeight above fontSize gives a negative result.
     */
    protected int getPadding(JSONObject element){
        Integer fontSize = element.getInteger("fontSize");
        if(fontSize == null){
            fontSize = 12;
        }
        Integer lineHeight = element.getInteger("lineHeight");
        if(lineHeight == null){
            lineHeight = fontSize;
        }

        float dpi = ScreenUtil.getDpi(context);
        int p = (int)((fontSize - lineHeight) * scale * dpi * 0.5 + 0.5);
        return p;
    }

    /**
     * Text height is descent minus ascent of a default Paint sized fontSize × scale. The result is
     * half of any extra line height over that, rounded, and a smaller line height gives 0. With
     * text height 14 and lineHeight 20: (20 - 14) × 0.5 + 0.5 = 3.5, which becomes 3.
     */
    protected int getPaddingDp(JSONObject element){
        Integer fontSize = element.getInteger("fontSize");
        if(fontSize == null){
            fontSize = 12;
        }

        Paint paint = new Paint();
        paint.setTextSize(fontSize * scale);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textHeight = (fontMetrics.descent - fontMetrics.ascent);

        float lineHeight = textHeight;
        if(element.containsKey("lineHeight")){
            lineHeight = Math.max(textHeight, element.getInteger("lineHeight"));
        }

        return (int)((lineHeight - textHeight) * 0.5 + 0.5);
    }

    protected void setPadding(MyText t, JSONObject element){
        int p = getPadding(element);
        // Top and bottom get the same padding, and left and right get none.
        t.setPadding(0, p, 0, p);
    }

    protected void setAlign(MyText t, JSONObject element){
        String vertical = element.getString("textAlignVertical");
        // Vertical alignment defaults to "top" and horizontal to "left", so the default key is
        // "left|top".
        if(vertical == null || vertical.isEmpty()){
            vertical = "top";
        }
        String horizontal = element.getString("textAlignHorizontal");
        if(horizontal == null || horizontal.isEmpty()){
            horizontal = "left";
        }

        // With textAlignHorizontal "right" and no vertical value, the key is "right|top", which
        // gives END | TOP.
        t.setAlign(alignMap.get(horizontal + "|" + vertical));
    }


    protected int getTypeface(String s){
        Integer v = typefaceMap.get(s);
        if(v == null){
            return Typeface.NORMAL;
        }
        return v;
    }
}
