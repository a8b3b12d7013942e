/*
 * Exercises the camera wrappers under Robolectric. The legacy path runs on camera info registered
 * with ShadowCamera and a preview frame pushed through its callback. The camera2 path runs on a
 * shadowed CameraManager holding one front camera. The YUV-to-NV21 converter is fed hand-built
 * Image fakes. Each camera test opens through a static factory, sets the size, starts preview and
 * closes; the converter test needs no activity.
 */
package com.netease.neox.media.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.os.Looper;
import android.util.Size;

import com.netease.neox.NeoXClient;
import com.netease.neox.NeoXTestBase;
import com.netease.neox.media.CodecState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.List;

public class HWCameraTest extends NeoXTestBase {

    @Test
    public void legacyCameraDeliversPreviewFramesThroughLockBuffer() {
        // The client activity is fully set up first because openCamera takes it as its context.
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera 0, registered with back facing and orientation 90, is what the count, facing and
        // rotation assertions below read.
        ShadowCamera.addCameraInfo(0, info);
        assertEquals(1, HWCamera.getCameraCount());
        assertEquals(IHWCamera.FACING_BACK, HWCamera.getCameraFacing(0));

        IHWCamera camera = HWCamera.openCamera(client, 0);
        // Supported sizes come back flattened as width, height pairs, so two sizes give four ints.
        assertArrayEquals(new int[]{320, 240, 640, 480}, camera.getSupportedPreviewSizes());
        // 800x600 is not among the listed sizes, so the call is expected to refuse it.
        assertFalse(camera.setPreviewSize(800, 600));
        assertTrue(camera.setPreviewSize(640, 480));
        // Rotation is expected in quarter turns: sensor orientation 90 gives 1 here, and 270 gives
        // 3 in the camera2 test.
        assertEquals(1, camera.getRotation());
        // Before preview starts no frame has arrived, so lockBuffer has nothing to hand out and
        // returns null.
        assertNull(camera.lockBuffer());

        assertTrue(camera.startPreview());
        // The wrapped Camera is read from the private field m_camera so its shadow can inject a
        // frame; renaming that field breaks this test.
        ShadowCamera shadow = shadowOf((Camera) ReflectionHelpers.getField(camera, "m_camera"));
        List<byte[]> queued = shadow.getAddedCallbackBuffers();
        // The last queued callback buffer is the one used. Its length 460800 is 640 x 480 x 3 / 2,
        // one 12-bit-per-pixel frame at the size chosen above, so the buffer must be sized from
        // setPreviewSize.
        byte[] filled = queued.get(queued.size() - 1);
        assertEquals(460800, filled.length);
        filled[0] = 42;
        // Delivering the marked buffer through the preview callback must make the frame ready and
        // make lockBuffer return the same bytes, checked through the 42 in byte 0.
        shadow.invokePreviewCallback(filled);
        assertTrue(camera.isPreviewReady());
        byte[] frame = camera.lockBuffer();
        assertEquals(42, frame[0]);
        // Each lockBuffer is paired with unlockBuffer before close.
        camera.unlockBuffer();
        camera.close();
    }

    @Test
    public void camera2OpensWithPermissionAndListsItsSizes() {
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadowChars = shadowOf(chars);
        shadowChars.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowChars.set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowChars.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1280, 720))
                .addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).build());
        shadowOf((CameraManager) client.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", chars);

        assertEquals(1, HWCamera2.getCameraCount(client));
        assertEquals(IHWCamera.FACING_FRONT, HWCamera2.getCameraFacing(client, 0));
        // Until the CAMERA permission is granted below, openCamera is expected to return null
        // rather than open the device.
        assertNull(HWCamera2.openCamera(client, 0));

        shadowOf(client.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        IHWCamera camera = HWCamera2.openCamera(client, 0);
        // Camera2 opens asynchronously; idling the main looper lets the open callbacks run before
        // the size and preview calls.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.setPreviewSize(640, 480));
        assertArrayEquals(new int[]{640, 480}, camera.getPreviewSize());
        // Front camera with sensor orientation 270 gives rotation 3.
        assertEquals(3, camera.getRotation());
        assertTrue(camera.bindTexture(0));
        assertTrue(camera.startPreview());
        camera.close();
    }

    @Test
    public void yuvImagesBecomeNV21() {
        // 4x2 image: Y rows padded to 6 bytes, U and V planes interleaved (pixel stride 2)
        ByteBuffer y = ByteBuffer.wrap(new byte[]{1, 2, 3, 4, 0, 0, 5, 6, 7, 8, 0, 0});
        ByteBuffer u = ByteBuffer.wrap(new byte[]{10, 20, 11, 21});
        ByteBuffer v = ByteBuffer.wrap(new byte[]{20, 11, 21, 0});
        // Y has row stride 6 and pixel stride 1, so bytes 4-5 and 10-11 are padding the converter
        // must skip. U and V have pixel stride 2, so only their even-index bytes are samples: U
        // gives 10, 11 and V gives 20, 21.
        Image image = new FakeImage(4, 2, new FakePlane(y, 6, 1), new FakePlane(u, 4, 2), new FakePlane(v, 4, 2));
        // NV21 needs width x height luma bytes plus half as many chroma bytes: 4 x 2 x 3 / 2 = 12.
        byte[] out = new byte[4 * 2 * 3 / 2];
        CodecState.convertYUV420ToNV21(image, out);
        // Luma comes out packed as 1 to 8 with no padding, then chroma interleaved V first: 20,
        // 10, 21, 11.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11}, out);
    }

    /**
     * Minimal Image.Plane that hands back a fixed buffer and fixed strides, so the converter's
     * stride handling can be tested with chosen layouts.
     */
    private static class FakePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        FakePlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /**
     * Minimal YUV_420_888 Image with a fixed size and planes. Timestamp, transform and scaling
     * mode are constant 0, and close does nothing.
     */
    private static class FakeImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        FakeImage(int width, int height, Plane... planes) {
            this.width = width;
            this.height = height;
            this.planes = planes;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }
}
