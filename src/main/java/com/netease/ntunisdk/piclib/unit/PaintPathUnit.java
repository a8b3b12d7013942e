/*
 * Pairs a drawn path with the paint used to stroke it.
 */
package com.netease.ntunisdk.piclib.unit;

import android.graphics.Paint;
import android.graphics.Path;

public class PaintPathUnit {
    public Path path;
    public Paint paint;

    public PaintPathUnit(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
