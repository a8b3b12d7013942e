/*
 * Describes one text overlay on a picture: its content, color, size, position, rotation, scale
 * limits and a checked flag. For text containing emoji, update lays the text out with StaticLayout
 * into a private bitmap, and drawAsBitmap paints that bitmap scaled onto a canvas. The paint and
 * width from the last update call with a paint are cached, so later calls can rebuild the bitmap
 * after a color change without them. recycle frees the bitmap when the overlay is discarded.
 */
package com.netease.ntunisdk.piclib.unit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.netease.ntunisdk.piclib.utils.OtherUtils;

public class TextUnit {
    String text;
    /**
     * Width and height of the overlay, set by callers.
     */
    float w;
    float h;
    int color;
    float textScale;
    float textX;
    float textY;
    float angle;
    boolean ischacked;
    /**
     * Upper limit for textScale, kept here for callers.
     */
    float textMaxScale;
    Bitmap textBmp;
    TextPaint cachedTextPaint;//编辑文字时保存文字paint
    int cachedWidth;//编辑文字时保存文字宽度

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public float getTextMaxScale() {
        return textMaxScale;
    }

    public void setTextMaxScale(float textMaxScale) {
        this.textMaxScale = textMaxScale;
    }

    public boolean containsEmoji() {
        return OtherUtils.containsEmoji(text);
    }

    public float getAngle() {
        return angle;
    }

    public boolean isIschacked() {
        return ischacked;
    }

    public void setIschacked(boolean ischacked) {
        this.ischacked = ischacked;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getTextScale() {
        return textScale;
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public float getTextX() {
        return textX;
    }

    public void setTextX(float textX) {
        this.textX = textX;
    }

    public float getTextY() {
        return textY;
    }

    public void setTextY(float textY) {
        this.textY = textY;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * The reference is kept after recycling, so drawAsBitmap must not be called on this unit
     * afterwards.
     */
    public void recycle() {
        if (textBmp != null) textBmp.recycle();
    }

    /**
     * Any old bitmap is always recycled first. A new bitmap is built only when the text has emoji
     * and either a new paint is given or one is cached. With no emoji, or with no paint at all,
     * textBmp stays null and drawAsBitmap draws nothing.
     */
    public void update(TextPaint textPaint, int measuredWidth) {
        if (textBmp != null) {
            textBmp.recycle();
            textBmp = null;
        }
        if (containsEmoji() && (textPaint != null || cachedTextPaint != null)) {
            // A given paint is copied, so later changes by the caller do not affect the cached
            // one. Passing null reuses the cached paint and width.
            if (textPaint != null) {
                cachedTextPaint = new TextPaint(textPaint);
                cachedWidth = measuredWidth;
            }
            // The color is set again on each call, so a changed color shows after update(null, 0).
            cachedTextPaint.setColor(getColor());
            StaticLayout staticLayout;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                staticLayout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), cachedTextPaint, cachedWidth).setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            } else {
                staticLayout = new StaticLayout(getText(), cachedTextPaint, cachedWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            }
            // The bitmap is as wide as the widest line plus one pixel (e.g. 120.4 gives 121), since
            // the int cast truncates.
            float maxLineWidth = 0;
            for (int i = 0; i < staticLayout.getLineCount(); i++) maxLineWidth = Math.max(maxLineWidth, staticLayout.getLineWidth(i));
            // Uses a 16-bit float per channel format from Android O onward, and 8-bit ARGB on
            // older versions.
            textBmp = Bitmap.createBitmap((int)(maxLineWidth + 1), staticLayout.getHeight(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Bitmap.Config.RGBA_F16 : Bitmap.Config.ARGB_8888);
            staticLayout.draw(new Canvas(textBmp));
        }
    }

    /**
     * The matrix is the identity with only the scale changed, so the bitmap is drawn at the canvas
     * origin. Position and rotation must already be applied to the canvas by the caller.
     */
    public void drawAsBitmap(Canvas canvas, float scale) {
        if(textBmp != null) {
            Matrix nMx = new Matrix();
            float[] tmpPs = new float[9];
            nMx.getValues(tmpPs);
            tmpPs[Matrix.MSCALE_X] = scale;
            tmpPs[Matrix.MSCALE_Y] = scale;
            nMx.setValues(tmpPs);
            canvas.drawBitmap(textBmp, nMx, null);
        }
    }
}
