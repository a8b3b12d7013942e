/*
 * Image view for widgets that loads a picture from one of three kinds of source and can crop it to
 * a rounded rectangle. setContent picks the source kind from the text it is given. It then either
 * hands the image straight to RemoteViews or passes it through setBitmap(bitmap, w, h), which
 * converts the dp size to pixels and calls bimapRound to center-crop, scale and mask the corners.
 */
package org.belnofen.widget.parse.provider.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import org.belnofen.widget.parse.R;
import org.belnofen.widget.parse.provider.UXProvider;
import org.belnofen.widget.parse.util.BitMapUtil;

public class MyImg extends MyView {

    public MyImg(Context context, UXProvider uxProvider) {
        super(context, uxProvider);
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_image);
    }

    @Override
    public int getId() {
        return R.id.one_image;
    }

    /**
     * Returns true only when an image was set. Strings starting with "http", https included, are
     * downloaded; strings longer than 200 characters are decoded as Base64; anything else is a
     * drawable name. w and h are in dp and are used only when clipContent is true; any exception
     * is logged and yields false.
     */
    public boolean setContent(String src, boolean clipContent, int w, int h) {
        boolean status = false;
        try {
            if (src.startsWith("http")) {
                BitMapUtil bitMapUtil = new BitMapUtil();
                bitMapUtil.downloadFromUrl(this.mContext, src);

                // Polls every 10 ms for up to 1000 ms; after that the bitmap is used only if the
                // download has already produced one.
                int overTime = 0;
                while (!bitMapUtil.isFinish()) {
                    if (overTime >= 1000) {
                        break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ignored) {
                        // An interrupt abandons the image and reports failure.
                        return status;
                    }
                    overTime += 10;
                }

                if (bitMapUtil.getBitMap() != null) {
                    if (clipContent) {
                        this.setBitmap(bitMapUtil.getBitMap(), w, h);
                    } else {
                        this.setBitmap(bitMapUtil.getBitMap());
                    }
                    status = true;
                }
            } else {
                if (src.length() > 200) {
                    Bitmap bitmap = BitMapUtil.decodeBase64ToBitmap(src);
                    if (bitmap != null) {
                        if (clipContent) {
                            this.setBitmap(bitmap, w, h);
                        } else {
                            this.setBitmap(bitmap);
                        }
                        status = true;
                    }
                } else {
                    // Every ".png" is removed and the name is lowercased, e.g. "Icon_Home.png"
                    // looks up the drawable icon_home; getIdentifier returns 0 when no such
                    // drawable exists.
                    src = src.replace(".png", "").toLowerCase();
                    int resId = mContext.getResources().getIdentifier(src, "drawable", mContext.getPackageName());
                    if (resId > 0) {
                        if (clipContent) {
                            // Clipping needs a Bitmap, so the resource is decoded here instead of
                            // being set by id.
                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
                            this.setBitmap(bitmap, w, h);
                        } else {
                            this.setResource(resId);
                        }
                        status = true;
                    } else {
                        Log.e("[UXWidget]", "MyImg未找到资源:" + src);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("[UXWidget]", "设置图片报错:" + e.getMessage());
        }
        return status;
    }

    public void setBitmap(Bitmap bitmap) {
        mRemoteViews.setImageViewBitmap(getId(), bitmap);
    }

    public void setBitmap(Bitmap bitmap, int w, int h) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Converts dp to pixels, rounding to the nearest value: at density 3.0 a 100 dp width
        // becomes 300 px and the 16 dp corner radius becomes 48 px.
        int radius = (int) (16 * density + 0.5f);
        w = (int) (w * density + 0.5f);
        h = (int) (h * density + 0.5f);
        Bitmap bitmap1 = this.bimapRound(bitmap, w, h, radius);
        mRemoteViews.setImageViewBitmap(getId(), bitmap1);
    }

    public void setResource(int resId) {
        mRemoteViews.setImageViewResource(getId(), resId);
    }

    public void setUri(Uri uri) {

        mRemoteViews.setImageViewUri(getId(), uri);
    }

    private Bitmap bimapRound(Bitmap mBitmap, int w, int h, int radius) {
        // Skipped when the bitmap already has the target pixel size. Otherwise the centre part
        // that matches the target aspect ratio is cut out and scaled. Example: a 400x200 bitmap
        // with a 300x300 target has ratios 1.0 and 0.5, so a 200x200 square starting at x=100 is
        // cut out and scaled to 300x300.
        if ((mBitmap.getWidth() != w) || (mBitmap.getHeight() != h)) {
            double wh1 = 1.0 * h / w;
            double wh2 = 1.0 * mBitmap.getHeight() / mBitmap.getWidth();
            if (wh1 > wh2) {
                int newWith = (int) ((mBitmap.getHeight() / wh1));
                int xStart = (mBitmap.getWidth() - newWith) / 2;
                mBitmap = Bitmap.createBitmap(mBitmap, xStart, 0, newWith, mBitmap.getHeight());
            } else if (wh1 < wh2) {
                int newHeight = (int) (mBitmap.getWidth() * wh1);
                int yStart = (mBitmap.getHeight() - newHeight) / 2;
                mBitmap = Bitmap.createBitmap(mBitmap, 0, yStart, mBitmap.getWidth(), newHeight);
            }
            mBitmap = Bitmap.createScaledBitmap(mBitmap, w, h, true);
        }

        //产生一个同样大小的画布
        Bitmap mCanvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(mCanvasBitmap);

        //圆角
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        RectF rectF = new RectF(rect);
        mCanvas.drawARGB(0, 0, 0, 0);
        // The rounded rectangle is drawn first as a mask. The SRC_IN paint below then keeps bitmap
        // pixels only where this shape was drawn, which leaves the corners transparent.
        mCanvas.drawRoundRect(rectF, (float) radius, (float) radius, paint);

        //设置两张图片相交时的模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //将bitmap画在圆角画布上
        mCanvas.drawBitmap(mBitmap, rect, rect, paint);
        return mCanvasBitmap;
    }
}
