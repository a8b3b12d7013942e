package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.netease.ntunisdk.piclib.view.MatrixImageView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class EditImageTest extends PicEditTestBase {

    private PicLibActivity editImage(File image, String options) {
        call("{\"channel\":\"pic_edit\",\"methodId\":\"editImage\",\"path\":\"" + image + "\",\"name\":\"" + image.getName() + "\"" + options + "}");
        PicLibActivity lib = started(client, PicLibActivity.class);
        ViewGroup holder = lib.findViewById(id("fl_us_pic_lib_edit_image_recreate_container"));
        waitFor(() -> holder.getChildCount() == 1 && ((MatrixImageView) holder.getChildAt(0)).getDrawable() != null);
        idleFor(200);
        return lib;
    }

    private static MatrixImageView editor(PicLibActivity lib) {
        return (MatrixImageView) ((ViewGroup) lib.findViewById(id("fl_us_pic_lib_edit_image_recreate_container"))).getChildAt(0);
    }

    private static void drag(MatrixImageView view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    private JSONObject complete(PicLibActivity lib) {
        click(lib, "bt_us_pic_lib_edit_complete");
        returnResult(client, lib);
        return reply();
    }

    @Test
    public void drawsOnTheImageAndRepliesWithTheEditedFile() throws Exception {
        File image = jpeg(new File(client.getFilesDir(), "shots"), "shot.jpg", 400, 300);
        PicLibActivity lib = editImage(image, ",\"quality\":0");
        click(lib, "iv_us_pic_lib_edit_command_graffiti");
        lib.findViewById(id("rb_us_pic_edit_snapshot_red")).performClick();
        MatrixImageView view = editor(lib);
        float y = view.getHeight() / 2f;
        drag(view, view.getWidth() * 0.2f, y, view.getWidth() * 0.8f, y);

        JSONObject reply = complete(lib);
        assertEquals(1, reply.getInt("result"));
        File edited = new File(reply.getJSONArray("data").getJSONObject(0).getString("path"));
        assertEquals(picDir(), edited.getParentFile());
        assertTrue(edited.getName(), edited.getName().matches("shot_edited_\\d+\\.jpeg"));
        Bitmap out = BitmapFactory.decodeFile(edited.getPath());
        assertEquals(out.getWidth() * 3, out.getHeight() * 4);
        int stroke = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        assertTrue(Integer.toHexString(stroke), Color.red(stroke) > 200 && Color.blue(stroke) < 100);
        assertNotEquals(stroke, out.getPixel(out.getWidth() / 2, out.getHeight() / 10));
    }

    @Test
    public void cropsToTheBoxInClipMode() throws Exception {
        File image = jpeg(new File(client.getFilesDir(), "shots"), "wide.jpg", 400, 200);
        PicLibActivity lib = editImage(image, ",\"onlyClip\":true,\"clipRatio\":\"1:1\",\"imageFormat\":\"png\"");
        assertTrue(editor(lib).isCropping());
        click(lib, "iv_us_pic_lib_edit_crop_done");
        returnResult(client, lib);

        File cropped = new File(reply().getJSONArray("data").getJSONObject(0).getString("path"));
        assertTrue(cropped.getName(), cropped.getName().matches("wide_edited_\\d+\\.png"));
        Bitmap out = BitmapFactory.decodeFile(cropped.getPath());
        assertEquals(out.getHeight(), out.getWidth());
    }

    @Test
    public void aMissingPathIsRefused() throws Exception {
        call("{\"channel\":\"pic_edit\",\"methodId\":\"editImage\",\"path\":\"/nowhere/x.jpg\"}");
        JSONObject reply = reply();
        assertEquals(2, reply.getInt("result"));
        assertEquals("path does not exist", reply.getString("msg"));
    }
}
