/*
 * Base wrapper around one RemoteViews tree. Each subclass creates mRemoteViews in its constructor
 * and overrides getId to name the root view, which every setter here targets. The position and
 * size setters multiply by scale, apply margins or layout size in dp, and remember the scaled
 * values for the getters.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.ColorUtil;

public class MyView {
    protected Context mContext;
    protected RemoteViews mRemoteViews;
    protected UXProvider uxProvider;
    private float X;
    private float Y;
    private float W;
    private float H;

    /**
     * mRemoteViews stays null until a subclass sets it, so setters must not run before that.
     */
    public MyView(Context context, UXProvider uxProvider){
        mContext = context;
        this.uxProvider = uxProvider;
    }

    /**
     * 0 is no view id; subclasses return the root id of their layout.
     */
    public int getId() {
        return 0;
    }

    public RemoteViews remoteView() {
        return mRemoteViews;
    }

    public void setX(float scale, float X) {
        // RemoteViews layout setters exist only from Android 12 (API 31). On older releases this
        // does nothing and the stored value stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // X is a left margin, so the position is relative to the parent's top-left corner;
            // scale 2 and X 10 give 20 dp.
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_LEFT, X * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.X = X * scale;
        }
    }

    public void setXY(float scale, float X, float Y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_LEFT, X * scale, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_TOP, Y * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.X = X * scale;
            this.Y = Y * scale;
        }
    }

    public void setY(float scale, float Y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(this.getId(), RemoteViews.MARGIN_TOP, Y * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.Y = Y * scale;
        }
    }

    public void setWH(float scale, float W, float H) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(this.getId(), W * scale, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(this.getId(), H * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.W = W * scale;
            this.H = H * scale;
        }
    }

    public void setW(float scale, float W) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(this.getId(), W * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.W = W * scale;
        }
    }

    public void setH(float scale, float H) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutHeight(this.getId(), H * scale, TypedValue.COMPLEX_UNIT_DIP);
            this.H = H * scale;
        }
    }

    /**
     * The size comes from the provider's width and height times scaleXY, not from the widget data.
     */
    public void setFullScreen(float scaleXY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(this.getId(), this.uxProvider.getWidth() * scaleXY, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(this.getId(), this.uxProvider.getHeight() * scaleXY, TypedValue.COMPLEX_UNIT_DIP);
            this.W = this.uxProvider.getWidth() * scaleXY;
            this.H = this.uxProvider.getHeight() * scaleXY;
        }
    }

    public void setBackgroundColor(String BGC) {
        // RRGGBBAA 转为 AARRGGBB, as for text colours
        BGC = BGC.replace("#", "");
        if (BGC.length() == 8) {
            BGC = BGC.substring(6) + BGC.substring(0, 6);
        }
        if (BGC.length() == 6) {
            BGC = "FF" + BGC;
        }
        int BGC_int = ColorUtil.hexStr2Rgb(BGC);
        mRemoteViews.setInt(this.getId(), "setBackgroundColor", BGC_int);
    }

    public void setBackgroundColor(int BGC) {
        mRemoteViews.setInt(this.getId(), "setBackgroundColor", BGC);
    }

    public void setOpacity(float alpha) {
        // alpha is the View alpha, from 0 (transparent) to 1 (opaque).
        mRemoteViews.setFloat(this.getId(), "setAlpha", alpha);

    }

    /**
     * The getters return the scaled values last set, or 0 if no setter ran or the release is below
     * Android 12.
     */
    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }

    public float getW() {
        return W;
    }

    public float getH() {
        return H;
    }
}
