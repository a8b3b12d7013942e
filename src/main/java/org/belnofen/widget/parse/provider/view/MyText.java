/*
 * Text view whose font style is fixed at construction by choosing one of three layouts. Its
 * setters then apply text, colour, size, alignment, letter spacing and line limit to the shared
 * one_text id.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.ColorUtil;

public class MyText extends MyView {

    private int fontStyle; // 0-普通 1-加粗 2-斜体

    // 普通
    public MyText(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
    }

    // 加粗斜体
    public MyText(Context context, UXProvider uxProvider, int data) {
        super(context, uxProvider);
        this.fontStyle = data;
        // 1 picks bold and 2 picks italic; any other value falls back to normal.
        switch (data) {
            case 1:
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_bold);
                break;
            case 2:
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_italic);
                break;
            default:
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
                break;
        }
    }

    @Override
    public int getId() {
        return R.id.one_text;
    }

    public void setText(String text) {
        if (fontStyle == 2) {
            // 斜体时末尾补一个空格
            text = text + ' ';
        }
        mRemoteViews.setTextViewText(this.getId(), text);
    }

    public void setTextColor(String color) {
        // RRGGBBAA 转为 AARRGGBB
        color = color.replace("#", "");
        // Input is RRGGBBAA or RRGGBB, with or without #: "#11223380" becomes "80112233" and
        // "112233" becomes "FF112233". Other lengths pass through unchanged.
        if (color.length() == 8) {
            color = color.substring(6) + color.substring(0, 6);
        }
        if (color.length() == 6) {
            color = "FF" + color;
        }
        color = color.toUpperCase();
        int color_int = ColorUtil.hexStr2Rgb(color);
        mRemoteViews.setTextColor(this.getId(), color_int);
    }

    public void setTextColor(int color) {
        mRemoteViews.setTextColor(this.getId(), color);
    }

    public void setTextSize(float scale, float textSize) {
        // The size is in sp after multiplying by scale, e.g. scale 1.5 and size 12 give 18 sp.
        mRemoteViews.setTextViewTextSize(this.getId(), TypedValue.COMPLEX_UNIT_SP, scale * textSize);
    }

    public void setAlign(int align) {
        // align is a Gravity flag value passed straight to TextView.setGravity.
        mRemoteViews.setInt(this.getId(),"setGravity", align);
    }

    public void setLineSpacing(float lineHeight) {
    }

    public void setKerning(float scale, float textSpacing) {
        // TextView letter spacing is measured in ems, so scale times textSpacing is a fraction of
        // an em.
        mRemoteViews.setFloat(getId(), "setLetterSpacing", scale * textSpacing);
    }

    public void setLineLimit(int line) {
        mRemoteViews.setInt(getId(),"setMaxLines", line);
    }
}
