/*
 * Runs openAlbum with usePhotoPicker set and answers the intent PhotoPickerActivity starts in
 * place of the system picker. It then follows the chosen items into the preview screen and back to
 * the game's reply. Results travel back in two hops: from the preview to the picker, then from the
 * picker to client.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class PhotoPickerTest extends PicEditTestBase {

    private PhotoPickerActivity openPicker() {
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"usePhotoPicker\":true}");
        return started(client, PhotoPickerActivity.class);
    }

    /** Stands in for the system photo picker: answers its intent with the given uris. */
    private static void pick(Activity picker, Uri... uris) {
        // The picker's request must use ACTION_PICK_IMAGES.
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, request.intent.getAction());
        Intent data = new Intent();
        // With no uris the data carries no ClipData, while the result code stays RESULT_OK.
        if (uris.length > 0) {
            // The first uri starts the ClipData, and the rest are added as further items.
            ClipData clip = ClipData.newRawUri(null, uris[0]);
            for (int i = 1; i < uris.length; i++) {
                clip.addItem(new ClipData.Item(uris[i]));
            }
            data.setClipData(clip);
        }
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void picksThroughTheSystemPickerAndSendsTheCopies() throws Exception {
        File dir = new File(client.getFilesDir(), "DCIM");
        Uri image = media.add(jpeg(dir, "p.jpg", 120, 90), "image/jpeg", 120, 90, 0);
        File clip = new File(dir, "v.mp4");
        // 2048 zero bytes serve as the video file; its row claims 0 x 0 and no duration.
        Files.write(clip.toPath(), new byte[2048]);
        Uri video = media.add(clip, "video/mp4", 0, 0, 0);

        PhotoPickerActivity picker = openPicker();
        pick(picker, image, video);
        PicLibActivity lib = started(picker, PicLibActivity.class);
        waitFor(() -> lib.findViewById(id("bt_us_pic_lib_preview_send")) != null);
        click(lib, "bt_us_pic_lib_preview_send");
        returnResult(picker, lib);
        returnResult(client, picker);

        JSONObject reply = reply();
        assertEquals(1, reply.getInt("result"));
        assertEquals(2, reply.getInt("allNum"));
        assertEquals(1, reply.getInt("videoNum"));
        JSONArray data = reply.getJSONArray("data");
        for (int i = 0; i < 2; i++) {
            // Each copy lies one folder below the cache folder, so its grandparent is picDir.
            assertEquals(picDir(), new File(data.getJSONObject(i).getString("path")).getParentFile().getParentFile());
        }
    }

    @Test
    public void anEmptyPickIsACancel() {
        PhotoPickerActivity picker = openPicker();
        pick(picker);
        returnResult(client, picker);
        // optInt falls back to -1, so a reply without a result fails instead of reading as 0.
        assertEquals(0, reply().optInt("result", -1));
    }
}
