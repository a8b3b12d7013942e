/*
 * Clips an element's bitmap, an image or the background, to the widget's rounded outline. execute
 * turns the element's dp geometry into pixels using screen dpi and the given scale. It asks
 * isImageCornerInsideBackgroundCorner whether any image corner falls in a rounded-corner zone, and
 * only then calls bitmapRound; otherwise the bitmap passes through unchanged. bitmapRound resizes
 * with scale, masks with a rounded rectangle through SRC_IN, and for images crops back to the part
 * inside the widget. GifDecoder runs each frame through execute.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.util.ScreenUtil;

/**
 * 图片切圆角
 */
public class BitmapHolder {

    private Context mContext;
    private JSONObject element;
    private BaseProvider provider;

    public BitmapHolder(Context context, JSONObject element, BaseProvider provider) {
        this.mContext = context;
        this.element = element;
        this.provider = provider;
    }

    /**
     * 处理图片
     *
     * @param type   1-image  0-背景图
     * @param bitmap 图片
     * @param scale  缩放比例
     * @return 图片
     */
    public Bitmap execute(int type, Bitmap bitmap, float scale) {
        float dpi = ScreenUtil.getDpi(mContext);
        String contentMode = element.getString("contentMode");

        float left = 0, top = 0;
        float width;
        float height;
        // An image is placed by its own x, y, width and height; the background fills the provider
        // from the origin.
        if (type == 1) {
            left = element.getFloat("x");
            top = element.getFloat("y");
            width = element.getFloat("width");
            height = element.getFloat("height");
        } else {
            width = provider.getWidth();
            height = provider.getHeight();
        }

        // Corner radius of 16 dp in pixels; adding 0.5f before the cast rounds to nearest, e.g.
        // dpi 2.75 gives 44.5, stored as 44.
        int roundRect = (int) (16 * dpi + 0.5f);
        // Example: provider width 160, dpi 2, scale 1 gives 320 pixels.
        int providerWidth = (int) (provider.getWidth() * dpi * scale + 0.5f);
        int providerHeight = (int) (provider.getHeight() * dpi * scale + 0.5f);
        int imgWidth = (int) (width * dpi * scale + 0.5f);
        int imgHeight = (int) (height * dpi * scale + 0.5f);
        int imgLeft = (int) (left * dpi * scale + 0.5f);
        int imgTop = (int) (top * dpi * scale + 0.5f);

        // For the background the point (0,0) always lies in the top-left zone when the radius is
        // positive, so a background is always rounded.
        if (isImageCornerInsideBackgroundCorner(imgLeft, imgTop, imgWidth, imgHeight, providerWidth, providerHeight, roundRect)) {
            return bitmapRound(type == 0, imgLeft, imgTop, imgWidth, imgHeight, providerWidth, providerHeight, contentMode, roundRect, bitmap);
        } else {
            return bitmap;
        }
    }

    /**
     * Example with a 320x320 provider and radius 32: an image at (10,100) sized 50x50 has top 100
     * and bottom 150, both outside 0..32 and 288..320, so it is returned unclipped. One at
     * (280,290) sized 20x20 has corner (300,310) in the bottom-right zone, so it is clipped.
     */
    public static boolean isImageCornerInsideBackgroundCorner(int left, int top, int width, int height, int providerWidth, int providerHeight, int roundRadius) {
        int right = left + width;
        int bottom = top + height;
        // An image wholly outside the background has nothing to clip.
        if (right <= 0 || bottom <= 0 || left >= providerWidth || top >= providerHeight) {
            return false;
        }
        // 判断图片的四个角是否在背景的四个角之一
        return isPointInsideCorner(left, top, providerWidth, providerHeight, roundRadius) ||
                isPointInsideCorner(right, top, providerWidth, providerHeight, roundRadius) ||
                isPointInsideCorner(left, bottom, providerWidth, providerHeight, roundRadius) ||
                isPointInsideCorner(right, bottom, providerWidth, providerHeight, roundRadius);
    }

    /**
     * Each zone is a radius-by-radius square, not the arc itself, so a point just inside the
     * square counts even where the arc would not cut. Comparisons are strict, so a point exactly
     * at the radius is outside.
     */
    private static boolean isPointInsideCorner(int left, int top, int providerWidth, int providerHeight, int roundRadius) {
        // 判断坐标是否在背景的四个角之一
        return (left < roundRadius && top < roundRadius) || // 左上角
                (left < roundRadius && top > (providerHeight - roundRadius)) || // 左下角
                (left > (providerWidth - roundRadius) && top < roundRadius) || // 右上角
                (left > (providerWidth - roundRadius) && top > (providerHeight - roundRadius)); // 右下角
    }

    /**
     * The canvas is always provider-sized, so any part of an image lying outside the widget is
     * lost.
     */
    public static Bitmap bitmapRound(boolean bg, int left, int top, int imgWidth, int imgHeight, int providerWidth, int providerHeight, String contentMode, int roundRadius, Bitmap bitmap) {
        Bitmap resBitmap;
        if (bg) {
            resBitmap = scale(bitmap, providerWidth, providerHeight, contentMode);
        } else {
            resBitmap = scale(bitmap, imgWidth, imgHeight, contentMode);
        }
        Bitmap roundedBitmap = Bitmap.createBitmap(providerWidth, providerHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, providerWidth, providerHeight);
        RectF rectF = new RectF(rect);

        // 首先绘制圆角矩形
        canvas.drawARGB(0, 0, 0, 0);
        // The mask must be drawn first: SRC_IN keeps incoming image pixels only where this opaque
        // shape already exists. Drawing the image before it would leave it unclipped.
        canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);

        // 使用SRC_IN模式，取两层绘制交集。
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 绘制图像
        if (bg) {
            canvas.drawBitmap(resBitmap, rect, rect, paint);
        } else {
            // The scaled image is drawn at its own offset inside the provider-sized canvas.
            Rect dst = new Rect(left, top, left + imgWidth, top + imgHeight);
            canvas.drawBitmap(resBitmap, null, dst, paint);

            int x;
            int y;
            int width;
            int height;
            // Crops to the overlap of image and provider. Example with provider width 320: left
            // -20 and width 100 give x 0 and width 80; left 280 and width 100 give x 280 and width
            // 40. The result can therefore be smaller than imgWidth by imgHeight.
            if (left < 0) {
                x = 0;
                width = Math.min(providerWidth, (left + imgWidth));
            } else {
                x = left;
                width = Math.min(providerWidth - left, imgWidth);
            }

            if (top < 0) {
                y = 0;
                height = Math.min(providerHeight, (top + imgHeight));
            } else {
                y = top;
                height = Math.min(providerHeight - top, imgHeight);
            }
            // The corner check passes only images that overlap the provider, so width and height
            // are positive here.
            roundedBitmap = Bitmap.createBitmap(roundedBitmap, x, y, width, height);
        }
        // 返回最终结果
        return roundedBitmap;
    }

    /**
     * Returns the input itself when it already has the target size. Under "fit" the source is
     * first padded with transparency to the target aspect ratio, so scaling keeps the whole image
     * centred. Any other mode stretches.
     */
    public static Bitmap scale(Bitmap bitmap, int width, int height, String contentMode) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            if ("fit".equals(contentMode)) {
                // 计算目标和源图像的宽高比
                double originTargetRatio = (height * 1.0) / width;
                double sourceTargetRatio = (bitmap.getHeight() * 1.0) / bitmap.getWidth();
                Bitmap resBitmap;
                // Example: target 200x100 gives ratio 0.5 and a 100x100 source gives 1. The else
                // branch then makes a 200x100 canvas, draws the source at x 50, and scaling to
                // 200x100 keeps its shape.
                if (originTargetRatio > sourceTargetRatio) {
                    // 创建一个中间Bitmap进行居中
                    int offsetY = (int) (bitmap.getWidth() * originTargetRatio);
                    int adjustTop = (offsetY - bitmap.getHeight()) / 2;
                    resBitmap = Bitmap.createBitmap(bitmap.getWidth(), offsetY, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resBitmap);
                    canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmap, 0, adjustTop, null);
                    bitmap = resBitmap; // 更新中间Bitmap
                } else if (originTargetRatio < sourceTargetRatio) {
                    // 创建一个中间Bitmap进行居中
                    int offsetX = (int) (bitmap.getHeight() / originTargetRatio);
                    int adjustTop = (offsetX - bitmap.getWidth()) / 2;
                    resBitmap = Bitmap.createBitmap(offsetX, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(resBitmap);
                    canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
                    canvas.drawBitmap(bitmap, adjustTop, 0, null);
                    bitmap = resBitmap; // 更新中间Bitmap
                }
            }
            // Runs for every mode, after any padding.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }
}
