/*
 * Edits one image in place. Strokes become graffiti or mosaic paths, text can be dragged, pinched
 * and tapped, and a crop box can be dragged by its corners or moved as a whole. Touch points are
 * mapped to image pixels through the inverse of the image matrix that doMatrix builds, so onDraw
 * only has to concat that matrix before it replays the records. setPicUnit shares the three edit
 * collections with a PicUnit, and setRealCrop hands it the crop corners. doMatrix must run once
 * after a drawable is set; after that, size changes run it again.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.collection.ArrayMap;

import com.netease.ntunisdk.piclib.unit.PaintPathUnit;
import com.netease.ntunisdk.piclib.unit.PicUnit;
import com.netease.ntunisdk.piclib.unit.TextUnit;

import java.util.Stack;

/**
 * 图片编辑视图：涂鸦、马赛克、文字（拖动、缩放、旋转，点击再编辑）和裁剪框。
 * 笔迹、马赛克和文字都按图片坐标保存，所以换屏重建视图后仍可沿用；getEditPic 按这些记录合成编辑后的图片。
 */
public class MatrixImageView extends ImageView {

    /**
     * setState picks the tool. In STATE_DRAW or STATE_MOSAIC, with paint enabled, a touch that
     * misses all text starts a stroke; STATE_NONE leaves only text touches.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_DRAW = 1;
    public static final int STATE_MOSAIC = 2;

    /**
     * Text is always laid out at this pixel size, and its visible size comes from the text unit's
     * scale.
     */
    private static final float TEXT_SIZE = 48f;
    /**
     * These widths are in dp and are divided by the display scale when a stroke starts, so a line
     * looks the same width on screen at any zoom. For example, with density 3 and display scale
     * 0.5, graffiti is 5*3/0.5 = 30 image pixels wide.
     */
    private static final float DRAW_WIDTH_DP = 5f;
    private static final float MOSAIC_WIDTH_DP = 24f;
    private static final float TEXT_SHOW_DP = 24f;
    /**
     * The crop margin keeps the corner handles away from the view edge. CROP_MIN_DP is the
     * smallest crop side on screen. CROP_HANDLE_DP is the touch reach of a corner, and three
     * quarters of it is the length of the drawn corner marks.
     */
    private static final float CROP_MARGIN_DP = 20f;
    private static final float CROP_MIN_DP = 48f;
    private static final float CROP_HANDLE_DP = 24f;

    /**
     * callback(true) and callback(false) bracket one stroke. setEditText and EditTextCallBack fire
     * on a tap on text. setUndoEnable reports whether the graffiti stack still has entries.
     */
    public interface DrawingCallback {
        void callback(boolean isDrawing);

        void EditTextCallBack(String msg, int color);

        void setEditText(TextUnit textUnit);

        void setUndoEnable(boolean enabled);
    }

    private final float density;
    private final int touchSlop;

    private PicUnit picUnit;
    private DrawingCallback drawCallback;

    /**
     * These collections can be swapped out by their setters; each swap is passed on to picUnit
     * when one is set.
     */
    private Stack<PaintPathUnit> history = new Stack<>();
    private Stack<PaintPathUnit> mosaicHistory = new Stack<>();
    private ArrayMap<Long, TextUnit> textUnitMap = new ArrayMap<>();

    private int state = STATE_NONE;
    private boolean paintEnabled;
    private int color = Color.WHITE;

    /**
     * stableCropBox makes the crop box a square and keeps it square while it is resized.
     */
    private boolean isCrop;
    private boolean stableCropBox;
    /** 已确定的裁剪区域（图片坐标），null 表示整张图 */
    private RectF appliedCrop;
    /** 裁剪中的框（图片坐标） */
    private RectF cropBox;

    /**
     * When positive, these sizes are given to picUnit in place of the region size.
     */
    private int showWidth;
    private int showHeight;
    /**
     * Set by the first doMatrix that finds a region, so onSizeChanged does not place an image that
     * was never placed.
     */
    private boolean matrixDone;

    /**
     * A pixelated copy of the whole image, built on the first mosaic stroke and then reused by
     * every later mosaic paint.
     */
    private Bitmap mosaicBitmap;

    // 触摸
    private static final int TOUCH_NONE = 0;
    /**
     * TOUCH_PAINT draws a stroke, TOUCH_TEXT moves or pinches the touched text, and TOUCH_CROP is
     * used while cropping.
     */
    private static final int TOUCH_PAINT = 1;
    private static final int TOUCH_TEXT = 2;
    private static final int TOUCH_CROP = 3;
    private int touchMode = TOUCH_NONE;
    /**
     * The stroke in progress is drawn live, but it joins a history stack only on finger up.
     */
    private Path currentPath;
    private Paint currentPaint;
    /**
     * last is the previous point in image pixels. down is the first touch in view pixels, used for
     * the slop test.
     */
    private final PointF last = new PointF();
    private final PointF down = new PointF();
    private boolean moved;
    private TextUnit touchedText;
    /**
     * These values are captured when the second finger lands, and each pinch frame is measured
     * against them.
     */
    private float pinchDistance;
    private float pinchAngle;
    private float pinchScale;
    private float pinchTextAngle;
    /** 裁剪拖动：0-3 为四角（左上、右上、右下、左下），4 为整体移动 */
    private int cropHandle = -1;

    private final Paint cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint coverPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MatrixImageView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        cropPaint.setStyle(Paint.Style.STROKE);
        cropPaint.setColor(Color.WHITE);
        // Dims the view outside the crop box.
        coverPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        // The frame width is set again for each text, so it stays thin on screen at any text
        // scale.
        framePaint.setStrokeWidth(density);
    }

    /**
     * picUnit must not be null. It gets the current collections here; later setters pass on
     * replacements.
     */
    public void setPicUnit(PicUnit picUnit) {
        this.picUnit = picUnit;
        picUnit.setDrawHistory(history);
        picUnit.setMosaicHistory(mosaicHistory);
        picUnit.setTextEditMap(textUnitMap);
    }

    public void setDrawCallback(DrawingCallback drawCallback) {
        this.drawCallback = drawCallback;
    }

    public void setStableCropBox(boolean stableCropBox) {
        this.stableCropBox = stableCropBox;
    }

    public void setTheImageShowWidthHeight(int width, int height) {
        showWidth = width;
        showHeight = height;
    }

    public Stack<PaintPathUnit> getHistory() {
        return history;
    }

    public void setHistory(Stack<PaintPathUnit> history) {
        this.history = history;
        if (picUnit != null) {
            picUnit.setDrawHistory(history);
        }
        invalidate();
    }

    public Stack<PaintPathUnit> getMosaicHistory() {
        return mosaicHistory;
    }

    public void setMosaicHistory(Stack<PaintPathUnit> mosaicHistory) {
        this.mosaicHistory = mosaicHistory;
        if (picUnit != null) {
            picUnit.setMosaicHistory(mosaicHistory);
        }
        invalidate();
    }

    public ArrayMap<Long, TextUnit> getTextUnitMap() {
        return textUnitMap;
    }

    public void setTextUnitMap(ArrayMap<Long, TextUnit> textUnitMap) {
        this.textUnitMap = textUnitMap;
        if (picUnit != null) {
            picUnit.setTextEditMap(textUnitMap);
        }
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void enablePaint(boolean enabled) {
        paintEnabled = enabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 当前工具（马赛克或涂鸦）是否没有可撤销的记录
     */
    public boolean isHistoryEmpty() {
        // Graffiti is checked for STATE_NONE as well as STATE_DRAW.
        return state == STATE_MOSAIC ? mosaicHistory.isEmpty() : history.isEmpty();
    }

    /**
     * Reports undo availability even when the stack was already empty. mosaicUndo reports nothing.
     */
    public void undo() {
        if (!history.isEmpty()) {
            history.pop();
            invalidate();
        }
        if (drawCallback != null) {
            drawCallback.setUndoEnable(!history.isEmpty());
        }
    }

    public void mosaicUndo() {
        if (!mosaicHistory.isEmpty()) {
            mosaicHistory.pop();
            invalidate();
        }
    }

    // ---------------- 文字 ----------------

    public void addText(TextUnit textUnit) {
        RectF region = currentRegion();
        if (region == null) {
            return;
        }
        // The scale makes the 48-pixel layout show about 24 dp tall. With density 3 and display
        // scale 0.5 it is (24*3/0.5)/48 = 3, and the pinch cap is 18. The max() avoids a division
        // by zero.
        float scale = (TEXT_SHOW_DP * density / Math.max(displayScale(), 0.0001f)) / TEXT_SIZE;
        textUnit.setTextScale(scale);
        textUnit.setTextMaxScale(scale * 6);
        // New text is centred in the visible region: the applied crop, or the whole image while
        // cropping or when there is no crop.
        textUnit.setTextX(region.centerX());
        textUnit.setTextY(region.centerY());
        // Width and height must be set before the text is hit-tested or drawn.
        measureText(textUnit);
        // 键按加入顺序递增（ArrayMap 按键排序），后加的文字在上层
        long key = textUnitMap.isEmpty() ? 1 : textUnitMap.keyAt(textUnitMap.size() - 1) + 1;
        // Keys 1, 2 and 5 give 6; an empty map gives 1.
        textUnitMap.put(key, textUnit);
        invalidate();
    }

    /**
     * Measures again after a change to the text, so the hit area and frame follow its new size.
     */
    public void updateText(TextUnit textUnit) {
        measureText(textUnit);
        invalidate();
    }

    private TextPaint textPaint(TextUnit textUnit) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(textUnit.getColor());
        return paint;
    }

    /**
     * The layout is as wide as the widest line, and at least 1, so lines are never wrapped
     * further. Null text is laid out as empty.
     */
    private StaticLayout textLayout(TextUnit textUnit, TextPaint paint) {
        String text = textUnit.getText() == null ? "" : textUnit.getText();
        float width = 1;
        for (String line : text.split("\n")) {
            width = Math.max(width, paint.measureText(line));
        }
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, (int) Math.ceil(width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
    }

    /**
     * W and H are the unscaled layout size; scale and rotation are applied only when drawing.
     */
    private void measureText(TextUnit textUnit) {
        TextPaint paint = textPaint(textUnit);
        StaticLayout layout = textLayout(textUnit, paint);
        textUnit.setW(layout.getWidth());
        textUnit.setH(layout.getHeight());
        textUnit.update(paint, layout.getWidth());
    }

    /**
     * Moves to the text centre, rotates, scales, then shifts back by half the size, so the text is
     * centred on (textX, textY) and rotates about that point.
     */
    private void drawText(Canvas canvas, TextUnit textUnit, boolean withFrame) {
        canvas.save();
        canvas.translate(textUnit.getTextX(), textUnit.getTextY());
        canvas.rotate(textUnit.getAngle());
        canvas.scale(textUnit.getTextScale(), textUnit.getTextScale());
        canvas.translate(-textUnit.getW() / 2, -textUnit.getH() / 2);
        if (textUnit.containsEmoji()) {
            textUnit.drawAsBitmap(canvas, 1f);
        } else {
            textLayout(textUnit, textPaint(textUnit)).draw(canvas);
        }
        if (withFrame && textUnit.isIschacked()) {
            // Divides by both scales so the frame is about 1 dp on screen. Its 8-unit padding is
            // in layout units.
            framePaint.setStrokeWidth(density / (textUnit.getTextScale() * displayScale()));
            canvas.drawRect(-8, -8, textUnit.getW() + 8, textUnit.getH() + 8, framePaint);
        }
        canvas.restore();
    }

    /**
     * 按图片坐标找到被点中的文字，后加的在上层优先
     */
    private TextUnit findText(float x, float y) {
        // Undoes the draw transform to bring the point into unscaled, unrotated text space around
        // the centre. For example, with W 200 and H 60, a mapped point (110, 0) hits, since 110 <=
        // 100 + 16.
        for (int i = textUnitMap.size() - 1; i >= 0; i--) {
            TextUnit unit = textUnitMap.valueAt(i);
            Matrix m = new Matrix();
            m.postTranslate(-unit.getTextX(), -unit.getTextY());
            m.postRotate(-unit.getAngle());
            m.postScale(1 / unit.getTextScale(), 1 / unit.getTextScale());
            float[] p = {x, y};
            m.mapPoints(p);
            float pad = 16;
            if (Math.abs(p[0]) <= unit.getW() / 2 + pad && Math.abs(p[1]) <= unit.getH() / 2 + pad) {
                return unit;
            }
        }
        return null;
    }

    // ---------------- 裁剪 ----------------

    public boolean isCropping() {
        return isCrop;
    }

    /**
     * 进入裁剪时从已确定的区域开始，显示整张图以便调整；退出后只显示已确定的区域
     */
    public void setIsCrop(boolean crop) {
        // A repeated call with the same value returns early, so an edited box is not reset. The
        // box is a copy, so dragging it never changes appliedCrop.
        if (crop == isCrop) {
            return;
        }
        isCrop = crop;
        if (crop) {
            RectF bounds = imageBounds();
            if (bounds != null) {
                cropBox = new RectF(appliedCrop != null ? appliedCrop : defaultCropBox(bounds));
            }
        }
        doMatrix();
    }

    /**
     * 裁剪框回到整张图（固定比例时为居中的正方形）
     */
    public void resetCrop() {
        RectF bounds = imageBounds();
        if (bounds != null) {
            cropBox = defaultCropBox(bounds);
            invalidate();
        }
    }

    /**
     * 确定裁剪框为裁剪结果
     */
    public void setRealCrop() {
        // A box equal to the whole image clears appliedCrop, so getEditPic returns null when there
        // are no other edits. picUnit gets the corners of the crop, or of the whole image.
        RectF bounds = imageBounds();
        if (cropBox == null || bounds == null) {
            return;
        }
        appliedCrop = cropBox.equals(bounds) ? null : new RectF(cropBox);
        if (picUnit != null) {
            RectF r = appliedCrop != null ? appliedCrop : bounds;
            picUnit.setLeftTopForFinish(new PointF(r.left, r.top));
            picUnit.setRightTopForFinish(new PointF(r.right, r.top));
            picUnit.setLeftBottomForFinish(new PointF(r.left, r.bottom));
            picUnit.setRightBottomForFinish(new PointF(r.right, r.bottom));
        }
    }

    /**
     * 按当前裁剪状态重新摆放图片
     */
    public void setCropImage() {
        doMatrix();
    }

    /**
     * A 4000x3000 image gives a 3000 square from x 500 to 3500.
     */
    private RectF defaultCropBox(RectF bounds) {
        if (!stableCropBox) {
            return new RectF(bounds);
        }
        float side = Math.min(bounds.width(), bounds.height());
        return new RectF(bounds.centerX() - side / 2, bounds.centerY() - side / 2,
                bounds.centerX() + side / 2, bounds.centerY() + side / 2);
    }

    // ---------------- 摆放 ----------------

    private RectF imageBounds() {
        // Null when there is no drawable or its size is unknown; every caller stops on null.
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        return new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    private RectF currentRegion() {
        RectF bounds = imageBounds();
        if (bounds == null) {
            return null;
        }
        return isCrop || appliedCrop == null ? bounds : appliedCrop;
    }

    /**
     * The hypotenuse of scale-x and skew-y is the scale even under rotation. Zero becomes 1
     * because callers divide by it.
     */
    private float displayScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        float scale = (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
        return scale == 0 ? 1 : scale;
    }

    /**
     * 让图片（裁剪中为整张图，否则为裁剪结果）居中适应视图
     */
    public void doMatrix() {
        RectF region = currentRegion();
        if (region == null) {
            return;
        }
        // Set before the size check, so onSizeChanged can finish the placement once the view has a
        // size.
        matrixDone = true;
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return; // onSizeChanged 会再摆放一次
        }
        float margin = isCrop ? CROP_MARGIN_DP * density : 0;
        Matrix matrix = new Matrix();
        // Fits the region centred in the view. For example, 4000x3000 in 1080x1920 gives scale
        // 0.27, and 1080x810 shown at y 555. An applied crop maps only the crop rect to the view,
        // and onDraw clips away the rest.
        matrix.setRectToRect(region, new RectF(margin, margin, width - margin, height - margin), Matrix.ScaleToFit.CENTER);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        if (picUnit != null) {
            // picUnit gets its own copy, taken after placement.
            picUnit.setmImageMatrix(new Matrix(matrix));
            picUnit.setPicScale(displayScale());
            picUnit.setOriImageWidth(showWidth > 0 ? showWidth : region.width());
            picUnit.setOriImageHeight(showHeight > 0 ? showHeight : region.height());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (matrixDone) {
            doMatrix();
        }
    }

    /**
     * Turns view pixels into image pixels with the inverse of the current image matrix.
     */
    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    // ---------------- 绘制 ----------------

    @Override
    protected void onDraw(Canvas canvas) {
        RectF region = currentRegion();
        if (region == null) {
            super.onDraw(canvas);
            return;
        }
        RectF shown = new RectF();
        getImageMatrix().mapRect(shown, region);
        canvas.save();
        // Outside of crop mode, only the applied crop region is shown. While cropping, the whole
        // image stays visible.
        if (!isCrop) {
            canvas.clipRect(shown);
        }
        super.onDraw(canvas);
        // After concat, edits are drawn in image pixels, the same way they are stored.
        canvas.concat(getImageMatrix());
        drawEdits(canvas, true);
        canvas.restore();

        // The overlay is drawn in view pixels after restore: four dim rects around the box, a 1 dp
        // outline, and 3 dp L-marks at the corners.
        if (isCrop && cropBox != null) {
            RectF box = new RectF();
            getImageMatrix().mapRect(box, cropBox);
            canvas.drawRect(0, 0, getWidth(), box.top, coverPaint);
            canvas.drawRect(0, box.bottom, getWidth(), getHeight(), coverPaint);
            canvas.drawRect(0, box.top, box.left, box.bottom, coverPaint);
            canvas.drawRect(box.right, box.top, getWidth(), box.bottom, coverPaint);
            cropPaint.setStrokeWidth(density);
            canvas.drawRect(box, cropPaint);
            float len = CROP_HANDLE_DP * density * 0.75f;
            cropPaint.setStrokeWidth(density * 3);
            canvas.drawLines(new float[]{
                    box.left, box.top, box.left + len, box.top, box.left, box.top, box.left, box.top + len,
                    box.right, box.top, box.right - len, box.top, box.right, box.top, box.right, box.top + len,
                    box.right, box.bottom, box.right - len, box.bottom, box.right, box.bottom, box.right, box.bottom - len,
                    box.left, box.bottom, box.left + len, box.bottom, box.left, box.bottom, box.left, box.bottom - len}, cropPaint);
        }
    }

    /**
     * 按图片坐标画出马赛克、涂鸦和文字
     */
    private void drawEdits(Canvas canvas, boolean onScreen) {
        // Mosaic is drawn under graffiti and graffiti under text, whatever the order the edits
        // were made in.
        for (PaintPathUnit unit : mosaicHistory) {
            canvas.drawPath(unit.path, unit.paint);
        }
        for (PaintPathUnit unit : history) {
            canvas.drawPath(unit.path, unit.paint);
        }
        if (onScreen && touchMode == TOUCH_PAINT && currentPath != null) {
            canvas.drawPath(currentPath, currentPaint);
        }
        for (int i = 0; i < textUnitMap.size(); i++) {
            drawText(canvas, textUnitMap.valueAt(i), onScreen);
        }
    }

    /**
     * The bitmap of a BitmapDrawable is returned as is. Any other drawable is rendered into a new
     * bitmap at its intrinsic size, which also sets its bounds.
     */
    private Bitmap sourceBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private Paint newPaint(boolean mosaic) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float scale = displayScale();
        if (mosaic) {
            if (mosaicBitmap == null) {
                Bitmap source = sourceBitmap();
                if (source == null) {
                    return null;
                }
                // Makes roughly 40 blocks along the longer side. For example, 4000x3000 gives
                // block 100, a 40x30 image, then unfiltered scaling back to 4000x3000 as 100-pixel
                // squares.
                int block = Math.max(1, Math.max(source.getWidth(), source.getHeight()) / 40);
                Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / block),
                        Math.max(1, source.getHeight() / block), false);
                mosaicBitmap = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
            }
            // The shader matches the image size and pixels, so a stroke uncovers the pixelated
            // pixels at the same place.
            paint.setShader(new BitmapShader(mosaicBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setStrokeWidth(MOSAIC_WIDTH_DP * density / scale);
        } else {
            paint.setColor(color);
            paint.setStrokeWidth(DRAW_WIDTH_DP * density / scale);
        }
        // Returns null only for mosaic when no source bitmap can be had.
        return paint;
    }

    /**
     * 合成编辑结果（裁剪区域大小，图片坐标）；没有任何编辑时返回 null。可在子线程调用。
     */
    public Bitmap getEditPic() {
        RectF bounds = imageBounds();
        if (bounds == null) {
            return null;
        }
        if (history.isEmpty() && mosaicHistory.isEmpty() && textUnitMap.isEmpty() && appliedCrop == null) {
            return null;
        }
        Bitmap source = sourceBitmap();
        if (source == null) {
            return null;
        }
        RectF region = appliedCrop != null ? appliedCrop : bounds;
        // The region is rounded to whole pixels, and at least 1x1.
        int width = Math.max(1, Math.round(region.width()));
        int height = Math.max(1, Math.round(region.height()));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts the canvas so the crop's top-left corner lands at the origin of the result.
        canvas.translate(-region.left, -region.top);
        canvas.drawBitmap(source, 0, 0, null);
        // Passing false leaves out the text frames and any stroke in progress.
        drawEdits(canvas, false);
        return result;
    }

    // ---------------- 触摸 ----------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a measurable drawable, the view falls back to default touch handling.
        if (imageBounds() == null) {
            return super.onTouchEvent(event);
        }
        if (isCrop) {
            return onCropTouch(event);
        }
        float[] p = toImage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down.set(event.getX(), event.getY());
                last.set(p[0], p[1]);
                moved = false;
                // Text is checked first, so touching text always grabs it, even while drawing.
                touchedText = findText(p[0], p[1]);
                if (touchedText != null) {
                    touchMode = TOUCH_TEXT;
                    touchedText.setIschacked(true);
                } else if (paintEnabled && (state == STATE_DRAW || state == STATE_MOSAIC)) {
                    currentPaint = newPaint(state == STATE_MOSAIC);
                    // Without a source bitmap, the gesture is consumed and nothing is drawn.
                    if (currentPaint == null) {
                        touchMode = TOUCH_NONE;
                        return true;
                    }
                    touchMode = TOUCH_PAINT;
                    currentPath = new Path();
                    currentPath.moveTo(p[0], p[1]);
                    if (drawCallback != null) {
                        drawCallback.callback(true);
                    }
                } else {
                    touchMode = TOUCH_NONE;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Pinch values are captured only when exactly two fingers are down.
                if (touchMode == TOUCH_TEXT && event.getPointerCount() == 2) {
                    pinchDistance = spacing(event);
                    pinchAngle = angle(event);
                    pinchScale = touchedText.getTextScale();
                    pinchTextAngle = touchedText.getAngle();
                    moved = true;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The slop test uses view pixels from the first touch. A pinch also sets moved, so
                // it never counts as a tap.
                if (Math.hypot(event.getX() - down.x, event.getY() - down.y) > touchSlop) {
                    moved = true;
                }
                if (touchMode == TOUCH_TEXT) {
                    if (event.getPointerCount() >= 2 && pinchDistance > 0) {
                        // For example, scale 3 with finger spacing going from 200 to 400 gives 6.
                        // The result is capped at the max scale and kept at least max/60.
                        float scale = pinchScale * spacing(event) / pinchDistance;
                        if (touchedText.getTextMaxScale() > 0) {
                            scale = Math.min(scale, touchedText.getTextMaxScale());
                        }
                        touchedText.setTextScale(Math.max(scale, touchedText.getTextMaxScale() / 60));
                        touchedText.setAngle(pinchTextAngle + angle(event) - pinchAngle);
                    } else if (event.getPointerCount() == 1) {
                        // A one-finger drag adds the image-pixel step since the last event.
                        touchedText.setTextX(touchedText.getTextX() + p[0] - last.x);
                        touchedText.setTextY(touchedText.getTextY() + p[1] - last.y);
                    }
                } else if (touchMode == TOUCH_PAINT) {
                    // Each segment curves through the previous point to the midpoint, which
                    // smooths the line.
                    currentPath.quadTo(last.x, last.y, (p[0] + last.x) / 2, (p[1] + last.y) / 2);
                }
                last.set(p[0], p[1]);
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == TOUCH_TEXT) {
                    pinchDistance = 0;
                    // The remaining finger becomes last, so the next one-finger move does not
                    // jump.
                    int index = event.getActionIndex() == 0 ? 1 : 0;
                    float[] rest = toImage(event.getX(index), event.getY(index));
                    last.set(rest[0], rest[1]);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_TEXT) {
                    touchedText.setIschacked(false);
                    // A real up with no movement counts as a tap and asks for the text to be
                    // edited; a cancel never does.
                    if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP && drawCallback != null) {
                        drawCallback.setEditText(touchedText);
                        drawCallback.EditTextCallBack(touchedText.getText(), touchedText.getColor());
                    }
                    touchedText = null;
                } else if (touchMode == TOUCH_PAINT) {
                    currentPath.lineTo(p[0], p[1]);
                    // A tap without movement gets a tiny extra segment so it leaves a dot. A moved
                    // stroke of zero length is dropped.
                    if (new PathMeasure(currentPath, false).getLength() > 0 || !moved) {
                        if (!moved) {
                            currentPath.lineTo(p[0] + 0.1f, p[1] + 0.1f);
                        }
                        (state == STATE_MOSAIC ? mosaicHistory : history).push(new PaintPathUnit(currentPath, currentPaint));
                    }
                    currentPath = null;
                    if (drawCallback != null) {
                        drawCallback.callback(false);
                        // Undo availability is reported only for graffiti.
                        if (state == STATE_DRAW) {
                            drawCallback.setUndoEnable(!history.isEmpty());
                        }
                    }
                }
                touchMode = TOUCH_NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private boolean onCropTouch(MotionEvent event) {
        if (cropBox == null) {
            // Without a box, the touch is not consumed.
            return false;
        }
        float[] p = toImage(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                touchMode = TOUCH_CROP;
                // The reach is 24 dp on screen, in image pixels. Corners are tested before the
                // inside and in order, so on a tiny box the first matching corner wins.
                float reach = CROP_HANDLE_DP * density / displayScale();
                float[][] corners = {{cropBox.left, cropBox.top}, {cropBox.right, cropBox.top},
                        {cropBox.right, cropBox.bottom}, {cropBox.left, cropBox.bottom}};
                cropHandle = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(p[0] - corners[i][0]) <= reach && Math.abs(p[1] - corners[i][1]) <= reach) {
                        cropHandle = i;
                        break;
                    }
                }
                if (cropHandle < 0 && cropBox.contains(p[0], p[1])) {
                    cropHandle = 4;
                }
                last.set(p[0], p[1]);
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveCropBox(p[0] - last.x, p[1] - last.y);
                last.set(p[0], p[1]);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                cropHandle = -1;
                return true;
            default:
                return true;
        }
    }

    /**
     * Every change keeps the box inside the image.
     */
    private void moveCropBox(float dx, float dy) {
        RectF bounds = imageBounds();
        if (bounds == null || cropHandle < 0) {
            return;
        }
        if (cropHandle == 4) {
            // The step is clamped so the whole box stays in bounds. For example, left 100 over
            // bounds left 0 with dx -150 gives -100.
            dx = Math.max(bounds.left - cropBox.left, Math.min(dx, bounds.right - cropBox.right));
            dy = Math.max(bounds.top - cropBox.top, Math.min(dy, bounds.bottom - cropBox.bottom));
            cropBox.offset(dx, dy);
            return;
        }
        // The smallest side is 48 dp on screen, but never more than the image's shorter side.
        float min = Math.min(CROP_MIN_DP * density / displayScale(), Math.min(bounds.width(), bounds.height()));
        // Corners 0 and 3 move the left edge, and corners 0 and 1 move the top edge.
        boolean left = cropHandle == 0 || cropHandle == 3;
        boolean top = cropHandle == 0 || cropHandle == 1;
        if (stableCropBox) {
            // 固定比例：两个方向按同一距离变化，框保持正方形
            float d = Math.abs(dx) > Math.abs(dy) ? (left ? -dx : dx) : (top ? -dy : dy);
            float maxGrowX = left ? cropBox.left - bounds.left : bounds.right - cropBox.right;
            float maxGrowY = top ? cropBox.top - bounds.top : bounds.bottom - cropBox.bottom;
            d = Math.min(d, Math.min(maxGrowX, maxGrowY));
            // Shrinking stops once the side reaches min.
            d = Math.max(d, min - cropBox.width());
            dx = left ? -d : d;
            dy = top ? -d : d;
        }
        // Each edge stays in bounds and at least min from the opposite edge.
        if (left) {
            cropBox.left = Math.max(bounds.left, Math.min(cropBox.left + dx, cropBox.right - min));
        } else {
            cropBox.right = Math.min(bounds.right, Math.max(cropBox.right + dx, cropBox.left + min));
        }
        if (top) {
            cropBox.top = Math.max(bounds.top, Math.min(cropBox.top + dy, cropBox.bottom - min));
        } else {
            cropBox.bottom = Math.min(bounds.bottom, Math.max(cropBox.bottom + dy, cropBox.top + min));
        }
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * The angle in degrees of the line from pointer 0 to pointer 1.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
