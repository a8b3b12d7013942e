/*
 * Checks how outcomes travel back to the caller in three cases: a refused read permission, an
 * album hosted in a caller-supplied activity, and the custom camera's audio permission request.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.piclib.camera.CameraActivity;
import com.netease.ntunisdk.piclib.camera.RequestAudioPermission;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RelayTest extends PicEditTestBase {

    @Test
    public void aRefusedReadPermissionEndsTheAlbumAsCancel() throws Exception {
        // No media permission is granted, so the album ends by itself and reports cancel.
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\"}");
        PicLibActivity album = started(client, PicLibActivity.class);
        returnResult(client, album);
        JSONObject reply = reply();
        assertEquals(0, reply.getInt("result"));
        assertEquals("cancel", reply.getString("msg"));
    }

    @Test
    public void thePickerHostedInTheCallersActivityAnswersTheGame() throws Exception {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The two-argument call hosts the flow in host instead of client, and the tag given here
        // must come back in the reply.
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"pic_edit\",\"methodId\":\"openAlbum\",\"tag\":\"mine\"}", host);
        idle();
        PicLibActivity album = started(host, PicLibActivity.class);
        // Backing out of the album ends it as a cancel, with result 0.
        album.onBackPressed();
        returnResult(host, album);

        JSONObject reply = reply();
        assertEquals("mine", reply.getString("tag"));
        assertEquals(0, reply.getInt("result"));
        // No fragment is left in the host once the reply is sent.
        assertTrue(host.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theCustomCamerasAudioRequestComesBackThroughTheModule() {
        // The property is set to 0 beforehand and must still read 0 after the camera starts.
        SdkMgr.getInst().setPropInt(RequestAudioPermission.DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 0);
        // A camera started for video, whose audio request is followed here.
        Activity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(client, CameraActivity.class).putExtra("media_type", "VIDEO")).setup().get();
        idle();
        assertEquals(0, SdkMgr.getInst().getPropInt(RequestAudioPermission.DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, -1));
        assertTrue(RequestAudioPermission.getAudioPermissionState(camera));
        // The camera stays open after the request is answered.
        assertFalse(camera.isFinishing());
    }
}
