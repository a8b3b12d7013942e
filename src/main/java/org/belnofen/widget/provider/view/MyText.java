/*
 * Wraps a text view as RemoteViews and sets its text, style, colour, size, spacing and clock
 * formats by setter calls on the id getId returns. For the digital-clock app id the constructor
 * inflates a bold, italic or plain clock layout, and every other app id gets the plain text
 * layout. setText applies bold, italic or both by wrapping the text in HTML tags and parsing it.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.widget.RemoteViews;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ColorUtil;
import org.belnofen.widget.util.ScreenUtil;

public class MyText extends MyView {

    // param: 1 = bold, 2 = italic, 3 = italic bold
    public MyText(Context context, Provider provider, String appId, int param) {
        super(context, provider);
        if ("time-clock-digital".equals(appId)) {
            if (1 == param) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_bold);
            } else if (2 == param) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock_italic);
            } else {
                // Param 3 and any other value land here, because no bold-italic clock layout is
                // chosen.
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text_clock);
            }
        } else {
            this.mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_text);
        }
    }

    @Override
    public int getId() {
        return R.id.one_text;
    }

    public void setText(String text, int param) {
        // Styled text is wrapped in HTML tags and parsed; below Android N the older parsing
        // call is used for params 1 to 3.
        if(param == 2){
            String str = "<i>"+text+" </i>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // HTML parsing treats a raw newline as a space, so each newline is replaced with
                // <br> before parsing to keep line breaks.
                str = str.replace("\n", "<br>");
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(str.replace("\n", "<br>")));
            }
        }else if(param == 1){
            String str = "<b>"+text+"</b>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                str = str.replace("\n", "<br>");
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(str.replace("\n", "<br>")));
            }
        }else if(param == 3){
            String str = "<i><b>"+text+" </b></i>";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                str = str.replace("\n", "<br>");
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mRemoteViews.setTextViewText(getId(), Html.fromHtml(str.replace("\n", "<br>")));
            }
        }else{
            // Any param other than 1, 2 or 3 sets the raw string without parsing, so tag-like text
            // shows as written.
            mRemoteViews.setTextViewText(getId(), text);
        }
    }

    public void setLineSpacing(float lineSpacing) {}

    public void setFormat12Hour(String format12Hour) {
        // setFormat12Hour and setFormat24Hour are TextClock methods, so these calls suit the view
        // from the clock layouts rather than the plain text layout.
        mRemoteViews.setCharSequence(getId(), "setFormat12Hour", format12Hour);
    }

    public void setFormat24Hour(String format24Hour) {
        mRemoteViews.setCharSequence(getId(), "setFormat24Hour", format24Hour);
    }

    public void setTextColor(String textColor) {
        mRemoteViews.setTextColor(getId(), ColorUtil.hexStr2Rgb(textColor));
    }

    public void setTextColor(int textColor) {
        mRemoteViews.setTextColor(getId(), textColor);
    }

    public void setTextSize(float fontSize, float ratio, float fd) {
        // The pixel size is fontSize * ratio * fd, so 14 * 1.5 * 2 gives 42 px.
        mRemoteViews.setTextViewTextSize(getId(), TypedValue.COMPLEX_UNIT_PX, fontSize * ratio * fd);
    }

    public void setAlign(int gravity) {
        mRemoteViews.setInt(getId(), "setGravity", gravity);
    }

    public void setPadding(int p1, int p2, int p3, int p4) {
        mRemoteViews.setViewPadding(getId(), p1, p2, p3, p4);
    }

    public void setLineHeight(float lineHeight, float ratio) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 21 with a getDpi value of
        // 2.75 and ratio 1 gives 57.75, which becomes 58.
        int lh = (int) (lineHeight * ScreenUtil.getDpi(mContext) * ratio + 0.5f);
        mRemoteViews.setInt(getId(), "setLineHeight", lh);
    }

    // letter spacing = fontSize * ratio / kerning
    public void setKerning(float fontSize, float ratio, Integer kerning) {
        // setLetterSpacing takes ems, so fontSize 14, ratio 1 and kerning 100 give 0.14 em.
        mRemoteViews.setFloat(getId(), "setLetterSpacing", fontSize * ratio / kerning);
    }

    public void setLineLimit(int numberOfLines) {
        mRemoteViews.setInt(getId(), "setMaxLines", numberOfLines);
    }
}
