/*
 * Checks WaterMarkTexture's quad geometry and bitmap ownership for a 720 by 1280 portrait video.
 */
package com.netease.cc.screen_record.codec.screencapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import com.netease.cc.screen_record.codec.WaterMarkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkTextureTest {
    @Test
    public void watermarkKeepsItsPixelSizeInPortraitVideo() {
        WaterMarkTexture mark = new WaterMarkTexture();
        mark.init(720, 1280, 720, 1280, false);
        mark.setBitmap(Bitmap.createBitmap(72, 32, Bitmap.Config.ARGB_8888), 0, -1, -1,
                WaterMarkInfo.LOCATION_BASE.RIGHT_BOTTOM);
        // bottom-left, bottom-right, top-left, top-right; -1..1 spans the video
        FloatBuffer quad = mark.getRBVertex();
        // Pixels are half the span times the video size: a 72 px width over 720 px spans 0.2, and
        // a 50 px right margin puts the right edge at 1 - 100/720, about 0.861.
        assertEquals(72, (quad.get(2) - quad.get(0)) / 2 * 720, 0.01);
        assertEquals(32, (quad.get(5) - quad.get(1)) / 2 * 1280, 0.01);
        assertEquals(50, (1 - quad.get(2)) / 2 * 720, 0.01);
        assertEquals(50, (1 - quad.get(5)) / 2 * 1280, 0.01);
    }

    @Test
    public void watermarkKeepsItsOwnCopyOfAnImmutableBitmap() {
        // copy with false yields an immutable bitmap, which release must leave unrecycled.
        Bitmap logo = Bitmap.createBitmap(72, 32, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        WaterMarkTexture mark = new WaterMarkTexture();
        mark.init(720, 1280, 720, 1280, false);
        mark.setBitmap(logo, 0, -1, -1, WaterMarkInfo.LOCATION_BASE.RIGHT_BOTTOM);
        mark.release();
        // the recorder sets the same logo again for its next recording
        assertFalse(logo.isRecycled());
    }
}
