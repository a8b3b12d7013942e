/*
 * Opens the editor through the editImage call on a generated JPEG, works it with clicks and
 * synthetic touches on the MatrixImageView, and reads the reply sent once the editor finishes.
 * editImage starts PicLibActivity for a result from client, and complete hands that result back so
 * the module replies. The tests cover a graffiti stroke, cropping to a ratio, placing and
 * re-editing text, finishing with no edit, and a missing path.
 */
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
import android.widget.EditText;

import com.netease.ntunisdk.piclib.unit.TextUnit;
import com.netease.ntunisdk.piclib.view.MatrixImageView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class EditImageTest extends PicEditTestBase {

    /**
     * options is pasted just before the closing brace, so it must be empty or start with a comma.
     * Waits until the container holds one MatrixImageView whose drawable is set, because the image
     * loads off the main looper, then lets 200 ms of delayed posts run before the view is touched.
     */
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

    /**
     * Sends one gesture straight to the view: DOWN at the start, ten MOVEs spaced 10 ms apart
     * along the straight line, and UP at the end at 120 ms. Going from x 80 to x 320, the fifth
     * MOVE lands at 80 + 240 * 5 / 10 = 200.
     */
    private static void drag(MatrixImageView view, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    /**
     * Returns the reply to the finish button, after the activity's result has been passed back to
     * client.
     */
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
        // A horizontal stroke through the middle of the view, from 20% to 80% of its width, so it
        // crosses the image centre.
        drag(view, view.getWidth() * 0.2f, y, view.getWidth() * 0.8f, y);

        JSONObject reply = complete(lib);
        assertEquals(1, reply.getInt("result"));
        File edited = new File(reply.getJSONArray("data").getJSONObject(0).getString("path"));
        assertEquals(picDir(), edited.getParentFile());
        assertTrue(edited.getName(), edited.getName().matches("shot_edited_\\d+\\.jpeg"));
        Bitmap out = BitmapFactory.decodeFile(edited.getPath());
        // A 400 x 300 source keeps its 4:3 shape; comparing width * 3 with height * 4 avoids a
        // division, e.g. 400 * 3 = 300 * 4.
        assertEquals(out.getWidth() * 3, out.getHeight() * 4);
        int stroke = out.getPixel(out.getWidth() / 2, out.getHeight() / 2);
        assertTrue(Integer.toHexString(stroke), Color.red(stroke) > 200 && Color.blue(stroke) < 100);
        // A tenth of the way down lies off the stroke, in the blue fill of the source, so that
        // pixel must differ from the stroke pixel.
        assertNotEquals(stroke, out.getPixel(out.getWidth() / 2, out.getHeight() / 10));
    }

    @Test
    public void cropsToTheBoxInClipMode() throws Exception {
        File image = jpeg(new File(client.getFilesDir(), "shots"), "wide.jpg", 400, 200);
        // onlyClip opens the editor in crop mode, and imageFormat png gives the output its .png
        // name.
        PicLibActivity lib = editImage(image, ",\"onlyClip\":true,\"clipRatio\":\"1:1\",\"imageFormat\":\"png\"");
        assertTrue(editor(lib).isCropping());
        click(lib, "iv_us_pic_lib_edit_crop_done");
        returnResult(client, lib);

        File cropped = new File(reply().getJSONArray("data").getJSONObject(0).getString("path"));
        assertTrue(cropped.getName(), cropped.getName().matches("wide_edited_\\d+\\.png"));
        Bitmap out = BitmapFactory.decodeFile(cropped.getPath());
        // A 1:1 clip of the 400 x 200 image gives a square.
        assertEquals(out.getHeight(), out.getWidth());
    }

    /**
     * A null colour leaves the current one, which re-editing relies on. The colour button is
     * looked up inside the text panel's colour view, so the button found is the one in that panel.
     */
    private static void writeText(PicLibActivity lib, String text, String colour) {
        ((EditText) lib.findViewById(id("et_us_pic_text_input"))).setText(text);
        if (colour != null) {
            lib.findViewById(id("cmv_us_pic_text_color_magazine_base")).findViewById(id("rb_us_pic_edit_snapshot_" + colour)).performClick();
        }
        click(lib, "bt_us_pic_text_input_done");
    }

    @Test
    public void addsTextsAndReEditingOneKeepsItsColour() throws Exception {
        PicLibActivity lib = editImage(jpeg(new File(client.getFilesDir(), "shots"), "t.jpg", 400, 300), ",\"quality\":0");
        MatrixImageView view = editor(lib);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        click(lib, "iv_us_pic_lib_edit_command_edit_text");
        // Both texts start at the view centre, which the later drag and tap rely on.
        writeText(lib, "A", "red");
        click(lib, "iv_us_pic_lib_edit_command_edit_text");
        writeText(lib, "B", "blue");
        drag(view, x, y, x, y + view.getHeight() / 4f); // B, added last, lies on top of A
        drag(view, x, y, x, y); // a tap on A opens it again
        assertEquals("A", ((EditText) lib.findViewById(id("et_us_pic_text_input"))).getText().toString());
        writeText(lib, "A!", null);

        int red = lib.getColor(R.color.color_red);
        // valueAt(0) is A and valueAt(1) is B, in the order the test adds them.
        TextUnit a = view.getTextUnitMap().valueAt(0);
        assertEquals("A!", a.getText());
        assertEquals(Integer.toHexString(red), Integer.toHexString(a.getColor()));
        // B was dragged a quarter of the view height down, so its point, mapped into view
        // coordinates, must lie there within 2 pixels.
        assertEquals(y + view.getHeight() / 4f, mapY(view, view.getTextUnitMap().valueAt(1)), 2);
        JSONObject reply = complete(lib);
        assertTrue(new File(reply.getJSONArray("data").getJSONObject(0).getString("path")).getName().startsWith("t_edited_"));
    }

    /**
     * Maps a text's position from image coordinates into view coordinates through the view's image
     * matrix and returns the y.
     */
    private static float mapY(MatrixImageView view, TextUnit unit) {
        float[] point = {unit.getTextX(), unit.getTextY()};
        view.getImageMatrix().mapPoints(point);
        return point[1];
    }

    @Test
    public void completingWithoutAnEditRepliesWithTheFileItself() throws Exception {
        File image = jpeg(new File(client.getFilesDir(), "shots"), "plain.jpg", 200, 100);
        JSONObject reply = complete(editImage(image, ",\"quality\":0"));
        // With nothing drawn, the reply points at the source file rather than at a new copy in the
        // cache folder.
        assertEquals(image.getPath(), reply.getJSONArray("data").getJSONObject(0).getString("path"));
    }

    @Test
    public void aMissingPathIsRefused() throws Exception {
        call("{\"channel\":\"pic_edit\",\"methodId\":\"editImage\",\"path\":\"/nowhere/x.jpg\"}");
        JSONObject reply = reply();
        // Result 2 marks the refusal, and msg gives the reason.
        assertEquals(2, reply.getInt("result"));
        assertEquals("path does not exist", reply.getString("msg"));
    }
}
