/*
 * Calls saveAlbum on generated files and checks the reply's result and per-item code, together
 * with what FakeMediaStore holds afterwards. Free space on the data folder is set through
 * ShadowStatFs, so one save can pass the space check and another can fail it.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

public class SaveAlbumTest extends PicEditTestBase {

    private static void freeSpace(long megabytes) {
        // ShadowStatFs counts in 4096-byte blocks and takes the block count, free blocks and
        // available blocks in that order. So megabytes * 256 free blocks make that many MiB: 100
        // gives 25600 blocks, or 104,857,600 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1024, (int) megabytes * 256, (int) megabytes * 256);
    }

    private JSONObject save(File file, String type) {
        call("{\"channel\":\"pic_edit\",\"methodId\":\"saveAlbum\",\"path\":\"" + file + "\",\"type\":\"" + type + "\"}");
        return reply();
    }

    @Test
    public void savesTheImageIntoTheMediaStoreAndAnnouncesIt() throws Exception {
        freeSpace(100);
        File image = jpeg(new File(client.getFilesDir(), "out"), "card.jpg", 60, 40);
        JSONObject reply = save(image, "image");

        assertEquals(1, reply.getInt("result"));
        JSONObject item = reply.getJSONArray("data").getJSONObject(0);
        assertEquals(0, item.getInt("code"));
        Uri uri = Uri.parse(item.getString("uri"));
        // The uri is the images collection plus the inserted row's id.
        assertTrue(uri.toString(), uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        ContentValues row = media.rows.get(Long.parseLong(uri.getLastPathSegment()));
        assertEquals("Pictures/NtUniImage", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/jpg", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // update merged IS_PENDING 0 into the stored row, so the saved item no longer reads as
        // pending.
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // A prefix is put before the file name, so only the ending is fixed.
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("_card.jpg"));
        // path is the DATA location the fake gave the row, so this compares the written copy with
        // the source.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(item.getString("path")).toPath()));
        boolean announced = false;
        // A media scanner broadcast must name the saved copy's path.
        for (Intent intent : shadowOf(client.getApplication()).getBroadcastIntents()) {
            announced |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && item.getString("path").equals(intent.getData().getPath());
        }
        assertTrue(announced);
    }

    @Test
    public void reportsAMissingFileTooLittleSpaceAndAnUnknownType() throws Exception {
        JSONObject missing = save(new File("/nowhere/x.jpg"), "image");
        assertEquals(2, missing.getInt("result"));
        // For a missing file, data is an object rather than an array, and its code is 5.
        assertEquals(5, missing.getJSONObject("data").getInt("code"));

        File image = jpeg(new File(client.getFilesDir(), "out"), "card.jpg", 60, 40);
        // An unknown type gets code 99.
        assertEquals(99, save(image, "gif").getJSONObject("data").getInt("code"));

        freeSpace(10);
        // 10 MiB is refused with code 6 where 100 MiB passed, and no row is inserted.
        JSONObject full = save(image, "image");
        assertEquals(2, full.getInt("result"));
        assertEquals(6, full.getJSONArray("data").getJSONObject(0).getInt("code"));
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void beforeTheMediaPermissionsItAsksForWriteAccessThroughThePermissionKit() throws Exception {
        freeSpace(100);
        client.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.Q; // an app from before the media permissions
        File image = jpeg(new File(client.getFilesDir(), "out"), "card.jpg", 60, 40);
        // Without WRITE_EXTERNAL_STORAGE the save is refused with code 8.
        JSONObject denied = save(image, "image");
        assertEquals(2, denied.getInt("result"));
        assertEquals(8, denied.getJSONObject("data").getInt("code"));

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same call succeeds.
        assertEquals(1, save(image, "image").getInt("result"));
    }
}
