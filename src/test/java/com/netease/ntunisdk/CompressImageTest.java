/*
 * Runs CompressImage on a real JPEG and on a missing path, then checks the message it posts to a
 * main-looper handler. Native graphics mode makes Bitmap pixels and JPEG encoding real, so the
 * file size depends on the content.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompressImageTest {
    private final List<Message> messages = new ArrayList<>();
    /**
     * Each message is copied with Message.obtain because the looper recycles a message after
     * dispatch, clearing its fields.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));

    /**
     * Idles the main looper every 10 ms for up to 2000 rounds, about 20 s, until a message
     * arrives; if none does, get(0) throws and the test fails.
     */
    private Message await() throws InterruptedException {
        for (int i = 0; i < 2000 && messages.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return messages.get(0);
    }

    @Test
    public void shrinksAJpegInPlaceUnderTheLimit() throws Exception {
        Bitmap noise = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Seeded random noise with opaque alpha compresses poorly, so the quality-100 JPEG is far
        // above the limit and the shrink path is really taken.
        Random random = new Random(1);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                noise.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            noise.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        int limit = 40 * 1024;
        // More than four times the 40 KiB limit, that is more than 163840 bytes, before
        // compression.
        assertTrue(file.length() > 4 * limit);

        new CompressImage(limit, handler).handle(file.getPath());
        Message done = await();
        // what 2, with COMPRESSED_TEG in arg1 and the same path in obj, signals a file rewritten
        // in place.
        assertEquals(2, done.what);
        assertEquals(CompressImage.COMPRESSED_TEG, done.arg1);
        assertEquals(file.getPath(), done.obj);
        // The result must fit the limit but stay above a quarter of it, 10240 bytes, so shrinking
        // too far also fails; the actual size goes in the failure message.
        assertTrue(file.length() + " bytes", file.length() <= limit && file.length() > limit / 4);
    }

    @Test
    public void reportsAMissingFile() throws Exception {
        new CompressImage(1024, handler).handle("/nowhere/shot.jpg");
        // A path that does not exist is reported with what -1.
        assertEquals(-1, await().what);
    }
}
