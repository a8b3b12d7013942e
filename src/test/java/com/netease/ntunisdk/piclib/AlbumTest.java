/*
 * Drives the openAlbum method of the pic_edit channel with the helpers of PicEditTestBase, which
 * send a JSON call, catch the started PicLibActivity and read the JSON reply. Views are found and
 * clicked by resource name. The tests cover picking a media-store image, importing a file through
 * another app's ACTION_GET_CONTENT, taking a photo from the camera tile, and refusing bad options.
 * In the replies "result" is 1 for a sent selection, 2 for refused options and 0 for cancel.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class AlbumTest extends PicEditTestBase {

    /**
     * The read-media permissions are granted first. The options are spliced in right after
     * methodId, so they must be empty or start with a comma.
     */
    private PicLibActivity openAlbum(String options) {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\"" + options + "}");
        return started(client, PicLibActivity.class);
    }

    /**
     * Waits until the adapter is set and exactly the given number of tile views are laid out;
     * getChildCount counts views, not adapter items.
     */
    private static RecyclerView grid(PicLibActivity album, int items) {
        RecyclerView grid = album.findViewById(id("rv_us_pic_lib_local_media"));
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == items);
        return grid;
    }

    /**
     * Clicks send, hands the album's result back to the client and asserts result 1, with the
     * whole reply as the failure message.
     */
    private JSONObject send(PicLibActivity album) {
        click(album, "bt_us_pic_lib_show_send");
        returnResult(client, album);
        JSONObject reply = reply();
        assertEquals(reply.toString(), 1, reply.optInt("result"));
        return reply;
    }

    @Test
    public void openAlbumListsSelectsAndRepliesWithTheProcessedFile() throws Exception {
        media.add(jpeg(new File(client.getFilesDir(), "DCIM"), "a.jpg", 640, 480), "image/jpeg", 640, 480, 0);
        PicLibActivity album = openAlbum(",\"type\":\"image\",\"quality\":1,\"maxNum\":3");
        // Taps the selection area of the first and only tile.
        grid(album, 1).getChildAt(0).findViewById(id("fl_us_pic_lib_media_selected_click")).performClick();
        idle();

        JSONObject reply = send(album);
        assertEquals(1, reply.getInt("imageNum"));
        JSONObject item = reply.getJSONArray("data").getJSONObject(0);
        File out = new File(item.getString("path"));
        assertEquals(picDir(), out.getParentFile());
        // The processed copy keeps the source base name "a", adds "_uni_sdk_thumb_" and is written
        // to picDir.
        assertTrue(out.getName(), out.getName().startsWith("a_uni_sdk_thumb_") && out.exists());
        assertTrue(item.getString("uri").startsWith("content://com.netease.dwrg.piclib.OtherWayFileProvider/"));
    }

    @Test
    public void importsAFileFromAnotherAppAndSendsIt() throws Exception {
        ComponentName picker = new ComponentName("files.app", "files.app.Pick");
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(client.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(client.getPackageManager()).addIntentFilterForActivity(picker, filter);
        PicLibActivity album = openAlbum(",\"type\":\"image\"");
        grid(album, 0);

        click(album, "iv_us_pic_lib_show_other");
        ShadowActivity.IntentForResult request = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri picked = media.add(jpeg(new File(client.getFilesDir(), "Download"), "b.jpg", 120, 80), "image/jpeg", 120, 80, 0);
        // The picked content URI comes back as the result data, after which the grid shows one
        // tile.
        shadowOf(album).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        grid(album, 1);

        JSONObject item = send(album).getJSONArray("data").getJSONObject(0);
        File out = new File(item.getString("path"));
        assertEquals(picDir(), out.getParentFile());
        // The imported file is copied into picDir under a "pic_edit_other_temp_" name and must not
        // be empty.
        assertTrue(out.getName(), out.getName().startsWith("pic_edit_other_temp_") && out.length() > 0);
    }

    @Test
    public void theCameraTileTakesAPhotoIntoTheSelection() throws Exception {
        CameraTest.cameraApps(client);
        grant(Manifest.permission.CAMERA);
        // With no media in the store, supportCamera makes the camera tile the grid's only child.
        PicLibActivity album = openAlbum(",\"type\":\"image\",\"supportCamera\":true");
        grid(album, 1).getChildAt(0).findViewById(id("v_us_pic_lib_click")).performClick();
        idle();
        CameraTest.answerCapture(album, 200, 150);
        // Two tiles afterwards: the camera tile and the new photo.
        grid(album, 2);

        JSONObject item = send(album).getJSONArray("data").getJSONObject(0);
        assertTrue(item.getString("path"), new File(item.getString("path")).getName().startsWith("IMG_"));
    }

    @Test
    public void refusesBadOptionsAndReportsBackingOutAsCancel() throws Exception {
        // Each entry is one bad option, and the loop expects result 2 with a "msg" for every one.
        for (String bad : new String[]{"\"imageFormat\":\"gif\"", "\"quality\":6", "\"clipRatio\":\"16:9:1\"",
                "\"videoMaxSelectDuration\":0", "\"videoMaxSelectSize\":-1"}) {
            call("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\"," + bad + "}");
            JSONObject reply = reply();
            assertEquals(bad, 2, reply.getInt("result"));
            assertTrue(bad, reply.has("msg"));
        }
        // No activity for result was started, so the refusals happened before the album opened.
        assertEquals(null, shadowOf(client).peekNextStartedActivityForResult());

        PicLibActivity album = openAlbum("");
        grid(album, 0);
        // Backing out returns a result that the client turns into result 0 with msg "cancel".
        album.onBackPressed();
        returnResult(client, album);
        JSONObject reply = reply();
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
    }
}
