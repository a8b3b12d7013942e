/*
 * Drives the pic_edit module through SdkMgr calls and checks two effects: cleanPhotoTemp empties
 * the module's cache folder but keeps the folder itself, and only setLanguage changes the language
 * the album screen is drawn in.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;

public class CleanAndLanguageTest extends PicEditTestBase {

    @Test
    public void cleanPhotoTempEmptiesTheCacheFolder() throws Exception {
        jpeg(picDir(), "IMG_1.jpg", 10, 10);
        // A file nested two folders deep, so the clean must remove subfolders as well as top-level
        // files.
        jpeg(new File(picDir(), "photo_pick_1/sub"), "a.jpg", 10, 10);
        call("{\"channel\":\"pic_edit\",\"methodId\":\"cleanPhotoTemp\"}");
        JSONObject reply = reply();
        assertEquals(1, reply.getInt("result"));
        assertTrue(picDir().exists());
        assertEquals(0, picDir().list().length);
    }

    /**
     * Opens the album with read permissions granted, reads its folder title and closes the album
     * again; the title text shows which language the screens use.
     */
    private String albumTitle() {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"type\":\"image\"}");
        PicLibActivity album = started(client, PicLibActivity.class);
        TextView title = album.findViewById(id("tv_us_pic_lib_bucket_name_show"));
        waitFor(() -> title != null);
        album.finish();
        return title.getText().toString();
    }

    @Test
    public void setLanguageSwitchesTheScreensAndOnlyThatMethodDoes() {
        // The methodId "Language" is not setLanguage, so the title must stay in the default
        // English text.
        call("{\"methodId\":\"Language\",\"language\":\"ZH_CN\"}");
        assertEquals("Recent", albumTitle());

        call("{\"methodId\":\"setLanguage\",\"language\":\"ZH_TW\"}");
        // setLanguage sends no reply.
        assertTrue(replies.isEmpty());
        assertEquals("最近項目", albumTitle());
    }
}
