/*
 * Tests openCamera along three paths: the system capture app, no camera at all, and the custom
 * CameraActivity. cameraApps installs the camera feature and one activity for each capture action.
 * answerCapture plays the capture app: it writes a JPEG to the content URI in EXTRA_OUTPUT and
 * returns RESULT_OK. AlbumTest also uses both helpers. After a capture the library shows a
 * preview, and its send button produces the reply.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.ntunisdk.piclib.camera.CameraActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.File;
import java.io.OutputStream;

public class CameraTest extends PicEditTestBase {

    /** A camera and the apps that answer the capture intents, as on a phone. */
    static void cameraApps(Activity activity) {
        // The camera feature must be present for the library to take the system camera path.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            // One component per action, with the action in the class name, so the image and video
            // intents each resolve to their own activity.
            ComponentName camera = new ComponentName("camera.app", "camera.app." + action);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
    }

    /** Stands in for the camera app: writes a JPEG to the intent's EXTRA_OUTPUT and returns RESULT_OK. */
    static void answerCapture(Activity from, int width, int height) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(request.intent.toString(), MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI of the library's file provider, not a file path.
        assertTrue(output.toString(), output.toString().startsWith("content://com.netease.dwrg.piclib.OtherWayFileProvider/"));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = from.getContentResolver().openOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result data is null, so the library has to read the photo from the URI it supplied.
        shadowOf(from).receiveResult(request.intent, Activity.RESULT_OK, null);
        // Runs the queued result handling before the caller looks for the preview.
        idle();
    }

    @Test
    public void openCameraCapturesPreviewsAndReplies() throws Exception {
        cameraApps(client);
        grant(Manifest.permission.CAMERA);
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"image\"}");
        PicLibActivity lib = started(client, PicLibActivity.class);
        answerCapture(lib, 320, 240);
        waitFor(() -> lib.findViewById(id("bt_us_pic_lib_preview_send")) != null);
        click(lib, "bt_us_pic_lib_preview_send");
        returnResult(client, lib);

        JSONObject reply = reply();
        assertEquals(1, reply.getInt("result"));
        JSONObject item = reply.getJSONArray("data").getJSONObject(0);
        File photo = new File(item.getString("path"));
        assertEquals(picDir(), photo.getParentFile());
        // The captured photo ends up in picDir, named "IMG_" and not empty.
        assertTrue(photo.getName().startsWith("IMG_") && photo.length() > 0);
        assertEquals("image", item.getString("type"));
    }

    @Test
    public void withoutACameraOpenCameraEndsAsCancel() {
        // cameraApps is not called, so there is no camera feature and no capture activity. The
        // default of -1 tells a missing result apart from the expected 0.
        grant(Manifest.permission.CAMERA);
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"image\"}");
        PicLibActivity lib = started(client, PicLibActivity.class);
        returnResult(client, lib);
        assertEquals(0, reply().optInt("result", -1));
    }

    @Test
    public void theCustomCameraReturnsItsFileThroughTheLibrary() throws Exception {
        cameraApps(client);
        // A back-facing camera with FULL hardware level, added as camera "0", gives the custom
        // camera a device to open.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(characteristics);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf((CameraManager) client.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        grant(Manifest.permission.CAMERA);
        call("{\"channel\":\"pic_edit\",\"methodId\":\"openCamera\",\"type\":\"image\",\"useCustomCamera\":true,\"quality\":2}");
        PicLibActivity lib = started(client, PicLibActivity.class);

        ShadowActivity.IntentForResult request = shadowOf(lib).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        // Type "image" is passed on as "IMAGE", and the quality of 2 is forwarded unchanged.
        assertEquals("IMAGE", request.intent.getStringExtra("media_type"));
        assertEquals(2, request.intent.getIntExtra("quality", 0));
        File photo = jpeg(picDir(), "IMG_1.jpg", 200, 100);
        // The result uses CameraActivity's own result code, with the photo's absolute path under
        // CATCH_RESULT.
        shadowOf(lib).receiveResult(request.intent, CameraActivity.RESULT_CODE,
                new Intent().putExtra(CameraActivity.CATCH_RESULT, photo.getAbsolutePath()));
        waitFor(() -> lib.findViewById(id("bt_us_pic_lib_preview_send")) != null);
        click(lib, "bt_us_pic_lib_preview_send");
        returnResult(client, lib);

        JSONObject item = reply().getJSONArray("data").getJSONObject(0);
        // The reply carries exactly the path that CameraActivity returned, not a copy.
        assertEquals(photo.getAbsolutePath(), item.getString("path"));
    }
}
