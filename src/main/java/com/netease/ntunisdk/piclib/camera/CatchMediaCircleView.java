/*
 * Draws a filled, anti-aliased circle whose color comes from setColor. CatchMediaView uses two of
 * these as its back and front circles and animates their scale.
 */
package com.netease.ntunisdk.piclib.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆圈形状的View
 *
 */
public class CatchMediaCircleView extends View {

    private Paint paint;

    public CatchMediaCircleView(Context context) {
        super(context);
        init();
    }

    public CatchMediaCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CatchMediaCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CatchMediaCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);
    }

    /**
     * The color is only stored in the paint and no invalidate is called, so a new color shows on
     * the next redraw. CatchMediaView sets it during init, before the first draw.
     */
    public void setColor(int color){
        paint.setColor(color);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Only the width is read: the center is (w/2, w/2) and the radius is w/2, using integer
        // division. For example, a width of 101 gives a center of (50, 50) and a radius of 50.
        int viewWidth = getWidth();
        canvas.drawCircle(viewWidth/2, viewWidth/2, viewWidth/2, paint);
    }
}
