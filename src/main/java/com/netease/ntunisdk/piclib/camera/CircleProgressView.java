/*
 * Draws a clockwise arc that starts at the top. A ValueAnimator running from 0 to 360 degrees over
 * a given duration drives its sweep. setDuration builds the paint, the bounds and the animator.
 * Until it is called, onDraw draws nothing and the start and cancel methods do nothing. Each
 * animation update stores sweepAngle and invalidates, so the next onDraw redraws the arc.
 */
package com.netease.ntunisdk.piclib.camera;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * 长按录制视频时的外圆环进度条
 */
public class CircleProgressView extends View {

    private static final String TAG = CircleProgressView.class.getSimpleName();

    private Paint paint;
    private RectF rectF;
    private ValueAnimator valueAnimator;
    /**
     * The sweep is in degrees from 0 to 360. It keeps its last value after a cancel.
     */
    private float sweepAngle;

    public CircleProgressView(Context context) {
        super(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // paint and rectF are set in the same call as the animator, so its non-null value shows
        // all three exist. After a cancel the animator stays non-null, so the last partial arc is
        // still drawn while the view is visible.
        if (null != valueAnimator)
            canvas.drawArc(rectF, -90, sweepAngle, false, paint);
    }

    public void setDuration(long duration){
        try {
            // Each call builds a new paint, new bounds and a new animator.
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            int pixelSize = getResources().getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_progress_width_dp);
            paint.setStrokeWidth(pixelSize);
            paint.setColor(Color.parseColor("#0A84FF"));
            // The bounds are inset by half the stroke so the stroke fits inside the diameter. With
            // a 6 px stroke and an 80 px diameter, the rect spans 3 to 77 and the stroke covers 0
            // to 80.
            float space = pixelSize / 2.0f;
            // The size comes from the back circle's big-diameter dimen, not from this view's
            // measured size. The ring therefore matches the fully grown back circle.
            int diameter = getResources().getDimensionPixelSize(R.dimen.uni_piclib_catch_media_circle_back_big_diameter_dp);
            rectF = new RectF(space, space, diameter - space, diameter - space);
            valueAnimator = ValueAnimator.ofFloat(0f, 360f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // ValueAnimator.ofFloat yields Float values, so the cast unboxes them.
                        sweepAngle = (float) animation.getAnimatedValue();
                        invalidate();
                    } catch (Exception e){
                        UniSdkUtils.e(TAG, "setDuration -> onAnimationUpdate -> " + e);
                    }
                }
            });
            // The duration is in milliseconds, as ValueAnimator expects.
            valueAnimator.setDuration(duration);
        } catch (Exception e){
            UniSdkUtils.e(TAG, "setDuration -> " + e);
        }
    }


    /**
     * 开启进度条动画
     */
    public void startAnimation(){
        if (null != valueAnimator){
            // Each start replays the sweep from 0 degrees.
            valueAnimator.start();
        }
    }

    /**
     * 结束进度条动画
     */
    public void cancelAnimation(){
        if (null != valueAnimator){
            // A cancel leaves sweepAngle at its last value rather than clearing it.
            if (valueAnimator.isRunning())
                valueAnimator.cancel();
        }
    }
}
