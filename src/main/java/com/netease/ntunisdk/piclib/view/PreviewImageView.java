/*
 * Shows an image that the user can pan with one finger, pinch to zoom and double-tap to zoom, by
 * editing the view's image matrix in MATRIX scale type. doMatrix records the current image matrix
 * as a baseline (mMatrix), and from it derives the unscaled image size and a zoom cap of four
 * times the baseline scale; the gesture checks compare against that baseline. Touches go first to
 * a GestureDetector for single and double taps, and otherwise drive a small mode machine: a down
 * on the image starts a drag, a second pointer switches to zoom, and up or cancel snaps back to
 * the baseline when the image has shrunk below it. While the scaled image is at least as wide as
 * the view, the parent is asked not to intercept touches, and that request is lifted again at the
 * drag edges or when the image is at baseline zoom.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PreviewImageView extends TagImageView implements View.OnTouchListener {

    /**
     * Scratch array reused by isPointValidForPaint, so the hit test does not allocate on every
     * touch.
     */
    private float[] cacheForMatrixValues = new float[9];
    /**
     * Baseline matrix recorded by doMatrix; it is the reset target and the reference scale for the
     * zoom checks.
     */
    private Matrix mMatrix;
    /**
     * Scratch matrix that onDoubleTap builds from the baseline.
     */
    private Matrix pMatrix;
    /**
     * Working copy that the drag and pinch steps modify before passing it to setImageMatrix.
     */
    private Matrix curMatrix;
    /**
     * Unscaled image width from doMatrix; multiplied by the current x-scale it gives the on-screen
     * width used for the bounds checks.
     */
    private float mImageWidth;
    private float mImageHeight;
    /**
     * Baseline matrix entries filled by doMatrix; onDoubleTap reads the scale entries 0 and 4 from
     * here.
     */
    private float[] values;
    /**
     * Reference point for drag deltas; it moves forward only after a step is applied.
     */
    private PointF startPoint = new PointF();
    /**
     * Pointer spacing at the previous zoom step; each step scales by the ratio of the new spacing
     * to this one.
     */
    private float mStartDis;
    /**
     * Starts at 0, which matches none of the mode constants, so moves do nothing until a down
     * lands on the image.
     */
    private int mMode = 0;
    private static final int MODE_PIC_DRAG = 1;
    private static final int MODE_PIC_ZOOM = 2;
    private static final int MODE_PIC_UNABLE = 3;
    /**
     * Pinch zoom cap, four times the baseline x-scale.
     */
    private float mMaxScale;
    private GestureDetector detector;
    private boolean haveDoubleTap;
    private boolean isNeedResetMatrix;
    private myMatrixTouchListener mListener;
    private Context context;

    public static interface OnSingleTapUpListener {
        public void onSingleTapUp();
    }

    /**
     * Receives the detector's taps; the value each callback returns decides whether onTouch stops
     * before its own mode handling.
     */
    private class myMatrixTouchListener extends GestureDetector.SimpleOnGestureListener {

        public OnSingleTapUpListener listener;

        public void setListener(OnSingleTapUpListener l) {
            listener = l;
        }

        public myMatrixTouchListener() {
            super();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap outside the drawn image changes nothing but still returns true.
            if (isPointValidForPaint(e)) {

                float[] v = new float[9];
                getImageMatrix().getValues(v);
                // A current scale equal to the baseline means the image is not zoomed, so it zooms
                // in about the tap point. Example: baseline 0.5 gives a postScale of 1/0.5,
                // reaching 1.0; baseline 1.5 is doubled to 3.0.
                if (v[0] == values[0]) {
                    pMatrix.set(mMatrix);
                    if (values[0] > 1) {
                        pMatrix.postScale(2, 2, e.getX(), e.getY());
                    } else {
                        pMatrix.postScale(1 / values[0], 1 / values[4],
                                          e.getX(), e.getY());

                    }

                    setImageMatrix(pMatrix);
                    postInvalidate();
                } else {
                    // Any scale other than the baseline, larger or smaller, snaps back to the
                    // baseline matrix and drops any pan.
                    setImageMatrix(mMatrix);
                }
            }
            return true;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // With no listener set, a single tap is ignored but still reported as handled.
            if (listener != null) {
                listener.onSingleTapUp();
            }
            return true;
        }

    }



    public PreviewImageView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        // Each constructor stores the context before construct(), because construct builds the
        // GestureDetector from it.
        construct();
    }

    public PreviewImageView(Context context) {
        super(context);
        this.context = context;
        construct();
    }


    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr,
                            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        construct();
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        construct();
    }

    public void construct() {
        mMatrix = new Matrix();
        pMatrix = new Matrix();
        curMatrix = new Matrix();
        values = new float[9];
        mListener = new myMatrixTouchListener();
        detector = new GestureDetector(context, mListener);
        // Registers this view as its own touch listener, so onTouch sees every touch before the
        // view handles it.
        this.setOnTouchListener(this);
    }

    public void setOnSingleTapUpListener(OnSingleTapUpListener l) {
        // Passing null silences single taps, because onSingleTapUp checks for null.
        mListener.setListener(l);

    }

    /**
     * The size formula assumes the image sits centered with equal margins, and it needs the view
     * to be laid out. Example: a view 1080 wide with the image at scale 0.5 and transX 140 gives
     * (1080 - 280) / 0.5 = 1600.
     */
    public void doMatrix() {
        if (getScaleType() != ImageView.ScaleType.MATRIX) {
            setScaleType(ImageView.ScaleType.MATRIX);
        }
        mMatrix.set(getImageMatrix());
        mMatrix.getValues(values);

        mImageWidth = (getWidth() - values[Matrix.MTRANS_X] * 2) / values[Matrix.MSCALE_X];
        mImageHeight = (getHeight() - values[Matrix.MTRANS_Y] * 2) / values[Matrix.MSCALE_Y];
        // Runs after mMatrix is set just above, so the cap follows the new baseline.
        mMaxScale = getMaxScale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    private float getMaxScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        // Example: a baseline x-scale of 0.5 gives a cap of 2.0.
        return values[0] * 4f;
    }

    /**
     * Straight-line distance between pointers 0 and 1; callers need at least two pointers down.
     * Example: (0,0) and (30,40) give 50.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the detector reports an event as handled, the mode switch below is skipped,
        // including the reset on up. Examples are the second down of a double tap and the up of a
        // single tap, whose callbacks return true.
        if (detector.onTouchEvent(event))
            return true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Takes the baseline on the first touch whenever the scale type is not yet MATRIX.
                if (getScaleType() != ImageView.ScaleType.MATRIX) {
                    setScaleType(ImageView.ScaleType.MATRIX);
                    doMatrix();
                }

                // Only a down on the drawn image starts a drag; a down elsewhere leaves the mode
                // as it was.
                if (isPointValidForPaint(event)) {

                    mMode = MODE_PIC_DRAG;
                    startPoint.set(event.getX(), event.getY());

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // After an up or cancel the mode is MODE_PIC_UNABLE, so a second finger cannot
                // zoom until a new down lands on the image.
                if (mMode == MODE_PIC_UNABLE)
                    break;
                if (MODE_PIC_DRAG == mMode) {
                    mMode = MODE_PIC_ZOOM;
                }
                // Records the starting spacing so that the first zoom step is measured against it.
                mStartDis = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float[] cVa = new float[9];
                getImageMatrix().getValues(cVa);
                // While the scaled image fills the view's width, this stops the parent from taking
                // the move; setDragMatrix may lift the request again.
                if (mImageWidth * cVa[Matrix.MSCALE_X] >= getWidth()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (MODE_PIC_ZOOM == mMode) {

                    setZoomMatrix(event);
                    // Returns early so a zooming move never also pans.
                    return true;
                }
                if (mMode == MODE_PIC_DRAG) {

                    setDragMatrix(event);
                }
                break;

            case MotionEvent.ACTION_UP:

            case MotionEvent.ACTION_CANCEL:
                // Snaps back only when zoomed out below the baseline; a larger zoom is kept.
                reSetMatrix();
                mMode = MODE_PIC_UNABLE;
                break;
        }
        return true;
    }


    private void reSetMatrix() {
        if (checkRest()) {
            curMatrix.set(mMatrix);
            setImageMatrix(curMatrix);
        }
    }

    private boolean checkRest() {
        float[] cv = new float[9];
        getImageMatrix().getValues(cv);

        float[] originalMatrix = new float[9];
        mMatrix.getValues(originalMatrix);
        // Only the x-scale is compared; the y-scale is assumed to follow it.
        return cv[Matrix.MSCALE_X] < originalMatrix[Matrix.MSCALE_X];

    }

    private void setZoomMatrix(MotionEvent event) {
        // A move with only one pointer down does nothing.
        if (event.getPointerCount() < 2) {
            return;
        }
        float endDis = distance(event);
        // Spacings of 10 px or less are skipped. Otherwise the steps compound: a spacing going
        // from 200 to 220 scales by 1.1, and 220 becomes the new reference.
        if (endDis > 10) {
            float scale = endDis / mStartDis;
            mStartDis = endDis;
            curMatrix.set(getImageMatrix());
            float[] values = new float[9];
            curMatrix.getValues(values);
            // Zooms about the midpoint between the two fingers; checkMaxScale applies the
            // postScale to curMatrix itself.
            scale = checkMaxScale(scale, values, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            setImageMatrix(curMatrix);
        }
    }

    private float checkMaxScale(float scale, float[] values, float midX, float midY) {
        // Caps only the upper end. Example: at x-scale 1.8 with cap 2.0, a requested 1.25 would
        // reach 2.25, so the scale becomes 2.0 / 1.8 ≈ 1.11.
        if (scale * values[Matrix.MSCALE_X] > mMaxScale) {

            scale = mMaxScale / values[Matrix.MSCALE_X];
        }
        curMatrix.postScale(scale, scale, midX, midY);
        return scale;

    }

    private void setDragMatrix(MotionEvent event) {
        // Panning happens only while the zoom differs from the baseline; at baseline the parent is
        // always allowed to take the gesture.
        if (isZoomChanged()) {
            float dx = event.getX() - startPoint.x;
            float dy = event.getY() - startPoint.y;
            float values[] = new float[9];
            getImageMatrix().getValues(values);
            // At the left edge (transX exactly 0), a pull of 30 px or more to the right hands the
            // gesture back to the parent.
            if (values[Matrix.MTRANS_X] == 0 && dx >= 30) {

                getParent().requestDisallowInterceptTouchEvent(false);
            }

            // The right edge is where transX equals the view width minus the scaled width; a pull
            // of 30 px or more to the left releases the parent there.
            if (values[Matrix.MTRANS_X] == getWidth()
                    - (mImageWidth * values[Matrix.MSCALE_X]) && dx <= -30) {

                getParent().requestDisallowInterceptTouchEvent(false);

            }
            // Moves of 10 px or less are not applied and startPoint stays put, so they add up
            // until the total distance passes 10 px.
            if (Math.sqrt(dx * dx + dy * dy) > 10) {

                startPoint.set(event.getX(), event.getY());

                curMatrix.set(getImageMatrix());
                // values were read from the same image matrix that curMatrix was just copied from,
                // so the clamps use the state being translated.
                dx = checkDxBound(values, dx);
                dy = checkDyBound(values, dy);

                curMatrix.postTranslate(dx, dy);
                setImageMatrix(curMatrix);
            }
        } else {

            getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    private boolean isZoomChanged() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        float currentScale = values[Matrix.MSCALE_X];
        mMatrix.getValues(values);
        // Compares the x-scale exactly; any float difference counts as zoomed.
        return currentScale != values[Matrix.MSCALE_X];
    }

    /**
     * When the scaled height is smaller than the view, vertical moves are dropped. Otherwise
     * transY is kept in [-(scaledHeight - height), 0]. Example: scaled 3000, view 1920, transY
     * -100, dy 300; -100 + 300 > 0, so dy becomes 100 and the top edge lands at 0.
     */
    private float checkDyBound(float[] values, float dy) {
        float height = getHeight();

        if (mImageHeight * values[Matrix.MSCALE_Y] < height) {
            return 0;
        }
        if (values[Matrix.MTRANS_Y] + dy > 0) {
            dy = -values[Matrix.MTRANS_Y];
        } else if (values[Matrix.MTRANS_Y] + dy < -(mImageHeight
                * values[Matrix.MSCALE_Y] - height)) {
            dy = -(mImageHeight * values[Matrix.MSCALE_Y] - height)
                    - values[Matrix.MTRANS_Y];
        }
        return dy;

    }

    /**
     * Same rule horizontally. Example: scaled width 2000 and view 1080 give a minimum transX of
     * -920; from transX -900, a dx of -50 would reach -950, so dx becomes -20.
     */
    private float checkDxBound(float[] values, float dx) {
        float width = getWidth();
        if (mImageWidth * values[Matrix.MSCALE_X] < width) {
            return 0;
        }
        if (values[Matrix.MTRANS_X] + dx > 0) {
            dx = -values[Matrix.MTRANS_X];
        } else if (values[Matrix.MTRANS_X] + dx < -(mImageWidth
                * values[Matrix.MSCALE_X] - width)) {
            dx = -(mImageWidth * values[Matrix.MSCALE_X] - width)
                    - values[Matrix.MTRANS_X];
        }
        return dx;

    }

    /**
     * Hit test against the image's on-screen rectangle, built from the current matrix and the
     * unscaled size, with the edges counted inside. Before doMatrix runs, the size is 0, so only a
     * point at the image's top-left corner passes.
     */
    private boolean isPointValidForPaint(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        getImageMatrix().getValues(cacheForMatrixValues);
        float imageLeftBorder = cacheForMatrixValues[Matrix.MTRANS_X];
        float imageRightBorder = imageLeftBorder + cacheForMatrixValues[Matrix.MSCALE_X]
                * mImageWidth;
        float imageUpBorder = cacheForMatrixValues[Matrix.MTRANS_Y];
        float imageDownBorder = imageUpBorder + cacheForMatrixValues[Matrix.MSCALE_Y] * mImageHeight;
        if (x < imageLeftBorder || x > imageRightBorder || y < imageUpBorder || y > imageDownBorder) {
            return false;
        }
        return true;
    }
}
