package com.netease.cc.screen_record.codec;

import android.graphics.Bitmap;

/**
 * An external watermark: the bitmap, its width in the video, its offset and the corner the
 * offset is measured from.
 */
public class WaterMarkInfo {
    public enum LOCATION_BASE {
        NONE,
        LEFT_BOTTOM,
        LEFT_TOP,
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    public Bitmap bitmap;
    public int offsetLeftTopCornerX;
    public int offsetLeftTopCornerY;
    public int waterMarkWidth;
    public LOCATION_BASE lb;

    /**
     * The location base comes before the width here, unlike the order of the fields.
     */
    public WaterMarkInfo(Bitmap bitmap, int offsetX, int offsetY, LOCATION_BASE lb, int waterMarkWidth) {
        this.bitmap = bitmap;
        this.offsetLeftTopCornerX = offsetX;
        this.offsetLeftTopCornerY = offsetY;
        this.lb = lb;
        this.waterMarkWidth = waterMarkWidth;
    }
}
