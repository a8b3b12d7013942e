package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class AlbumTest extends PicEditTestBase {

    @Test
    public void openAlbumListsSelectsAndRepliesWithTheProcessedFile() throws Exception {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File dcim = new File(client.getFilesDir(), "DCIM");
        media.add(jpeg(dcim, "a.jpg", 640, 480), "image/jpeg", 640, 480, 0);
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\",\"quality\":1,\"maxNum\":3}");
        PicLibActivity album = started(client, PicLibActivity.class);

        RecyclerView grid = album.findViewById(id("rv_us_pic_lib_local_media"));
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(id("fl_us_pic_lib_media_selected_click")).performClick();
        idle();
        click(album, "bt_us_pic_lib_show_send");
        returnResult(client, album);

        JSONObject reply = reply();
        assertEquals(1, reply.getInt("result"));
        assertEquals(1, reply.getInt("imageNum"));
        JSONObject item = reply.getJSONArray("data").getJSONObject(0);
        File out = new File(item.getString("path"));
        assertEquals(picDir(), out.getParentFile());
        assertTrue(out.getName(), out.getName().startsWith("a_uni_sdk_thumb_") && out.exists());
        assertTrue(item.getString("uri").startsWith("content://com.netease.dwrg.piclib.OtherWayFileProvider/"));
    }
}
