/*
 * Splits a GIF file into bitmaps for frame-by-frame display. decode reads the frame delay through
 * GifReader, derives frameRate from it, then renders an android Movie at each delay step. Each
 * frame goes through BitmapHolder.execute as an image element with the given zoom. The getters
 * report the results and should be read after decode returns true.
 */
package org.belnofen.widget.provider.view.support;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.belnofen.widget.util.LogUtil;

/**
 * 解析gif 获取gif帧数和帧率
 */
public class GifDecoder {
    private int frameCount = 0;

    private int frameRate = 0;

    private List<Bitmap> frames;

    private BitmapHolder bitmapHolder;

    public GifDecoder(BitmapHolder bitmapHolder) {
        this.bitmapHolder = bitmapHolder;
        frames = new ArrayList<>();
    }

    public int getFrameCount() {
        return frameCount;
    }

    public List<Bitmap> getFrames() {
        return frames;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean decode(File gifFile, float zoom) {
        try {
            // Default rate; it is only kept when the delay is 0, and then decode returns false
            // anyway.
            frameRate = 24;
            GifReader reader = new GifReader();
            reader.read(gifFile);
            int delayValue = reader.getDelay();
            if (delayValue != 0) {
                // Delay is in milliseconds: 40 gives 25 fps, and 30 gives 33 through integer
                // division.
                frameRate = 1000 / delayValue;
            }
            int delay = delayValue;

            FileInputStream is = new FileInputStream(gifFile);
            Movie movie = Movie.decodeStream(is);
            int totalTime = movie.duration();

            if (delay == 0 || totalTime == 0) {
                is.close();
                Log.i("[widget_sdk]", "解析gif失败");
                return false;
            }

            // The bound is inclusive: a 200 ms movie with 40 ms delay yields frames at 0, 40, ...,
            // 200, six in all.
            for (int time = 0; time <= totalTime; time += delay) {
                movie.setTime(time);

                Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                movie.draw(canvas, 0, 0);

                bitmap = bitmapHolder.execute(1, bitmap, zoom);
                frames.add(bitmap);

                frameCount++;
            }

            is.close();

        } catch (Exception e) {
            Log.e("[widget_sdk]", "read gif failed: " + LogUtil.errorMsg(e));
            return false;
        }

        return true;
    }
}
