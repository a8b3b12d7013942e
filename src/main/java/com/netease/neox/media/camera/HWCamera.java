/*
 * Wraps one device opened through the legacy android.hardware.Camera API behind IHWCamera. Frames
 * go either to a SurfaceTexture bound with bindTexture or, when no positive texture id is bound,
 * to a pair of byte arrays filled through the buffered preview callback. Parameter edits are made
 * on a cached Camera.Parameters object and only pushed to the device in startPreview, so
 * setPreviewSize must come before it. onPreviewFrame and lockBuffer share a ReentrantLock that
 * guards which array holds the latest frame.
 */
package com.netease.neox.media.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class HWCamera extends HWCameraBase implements Camera.PreviewCallback {

    private Camera m_camera;
    private Camera.Parameters m_params;
    private boolean m_is_preview_started = false;
    private boolean m_is_stopped = false;
    /**
     * m_preview_buffer is the array currently queued for the camera to fill, and m_cache_buffer
     * holds the last completed frame for lockBuffer; onPreviewFrame swaps the two.
     */
    private byte[] m_preview_buffer = null;
    private byte[] m_cache_buffer = null;
    private int m_orientation = 0;
    private int m_facing = 0;
    private final ReentrantLock m_sync = new ReentrantLock();

    // --- public static methods

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getCameraFacing(int index) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        return info.facing;
    }

    /**
     * Returns null when Camera.open throws, such as when the device cannot be connected.
     */
    public static IHWCamera openCamera(Activity activity, int index) {
        Camera camera;
        try {
            camera = Camera.open(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return new HWCamera(camera, activity, index);
    }

    private HWCamera(Camera camera, Activity activity, int index) {
        super(activity, index);
        m_camera = camera;
        // Parameters are read once here, and later edits stay local until startPreview calls
        // setParameters.
        m_params = m_camera.getParameters();

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index, info);
        m_orientation = info.orientation;
        // The legacy facing values 0 for back and 1 for front match FACING_BACK and FACING_FRONT,
        // so no mapping is needed.
        m_facing = info.facing;
    }

    @Override
    public boolean bindTexture(int textureId) {
        if (super.bindTexture(textureId)) {
            try {
                // On IOException the whole camera is released through close, so the object cannot
                // be used again after a failed bind.
                m_camera.setPreviewTexture(getTexture());
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                close();
            }
        }
        return false;
    }

    @Override
    public void close() {
        // Locks the same monitor as updateTexture and onFrameAvailable in the base class, so the
        // texture is not released in the middle of an update.
        synchronized (this) {
            if (m_camera != null) {
                m_camera.stopPreview();
                try {
                    m_camera.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                m_camera = null;
            }
            destroyTexture();

            m_preview_buffer = null;
            m_is_preview_started = false;
            m_is_stopped = false;
        }
    }

    @Override
    public boolean startPreview() {
        // Does nothing and returns false when preview is already running or the camera was closed.
        if (!m_is_preview_started && m_camera != null) {
            m_camera.setParameters(m_params);
            // set preview callback if no surface texture
            if (getTextureId() <= 0) {
                Camera.Size size = m_params.getPreviewSize();
                // Bytes per frame for the current preview format; for a 12-bit format such as NV21
                // at 640x480 this is 640*480*12/8 = 460800.
                int buf_size = size.width * size.height *
                        ImageFormat.getBitsPerPixel(m_params.getPreviewFormat()) / 8;
                m_preview_buffer = new byte[buf_size];
                m_cache_buffer = new byte[buf_size];
                // Only m_preview_buffer is queued at first; onPreviewFrame moves it into the cache
                // slot and queues the other array.
                m_camera.addCallbackBuffer(m_preview_buffer);
                m_camera.setPreviewCallbackWithBuffer(this);
            }
            m_camera.startPreview();
            m_is_preview_started = true;
            return true;
        }
        return false;
    }

    @Override
    public void stopPreview() {
        if (m_camera != null) {
            m_camera.stopPreview();
        }
        m_is_preview_started = false;
    }

    @Override
    public int[] getSupportedPreviewSizes() {
        // Returns null for an empty list; otherwise a flat array of width, height pairs, e.g. two
        // sizes give [w0, h0, w1, h1].
        List<Camera.Size> sizes = m_params.getSupportedPreviewSizes();
        int[] ret = null;
        if (sizes.size() > 0) {
            ret = new int[sizes.size() * 2];
            for (int i = 0; i < sizes.size(); ++i) {
                ret[i * 2] = sizes.get(i).width;
                ret[i * 2 + 1] = sizes.get(i).height;
            }
        }
        return ret;
    }

    @Override
    public boolean setPreviewSize(int width, int height) {
        // check size
        List<Camera.Size> sizes = m_params.getSupportedPreviewSizes();
        boolean contains = false;
        for (Camera.Size size : sizes) {
            // Only an exact match from the supported list is accepted, and the size reaches the
            // device on the next startPreview.
            if (width == size.width && height == size.height) {
                contains = true;
                break;
            }
        }

        if (contains) {
            m_params.setPreviewSize(width, height);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int[] getPreviewSize() {
        Camera.Size size = m_params.getPreviewSize();
        return new int[]{size.width, size.height};
    }

    @Override
    public void onStop() {
        // m_is_preview_started stays true so onResume knows to restart, and m_is_stopped records
        // that this pause took place.
        if (m_camera != null && m_is_preview_started) {
            m_camera.stopPreview();
            m_is_stopped = true;
        }
    }

    @Override
    public void onResume() {
        // restart preview on resume
        if (m_is_preview_started && m_camera != null && m_is_stopped) {
            // restart preview on resume if preview callback function
            if (getTextureId() == 0) {
                m_camera.addCallbackBuffer(null);
                m_camera.setPreviewCallbackWithBuffer(this);
            }
            m_camera.startPreview();
            m_is_stopped = false;
        }
    }

    @Override
    public byte[] lockBuffer() {
        // On a non-null result the lock stays held and the caller must call unlockBuffer after
        // reading; on null the lock is already released and unlockBuffer must not be called.
        m_sync.lock();
        if (m_cache_buffer != null) {
            return m_cache_buffer;
        } else {
            m_sync.unlock();
            return null;
        }
    }

    @Override
    public void unlockBuffer() {
        m_sync.unlock();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The swap happens under the lock, so a reader holding lockBuffer never has its array
        // replaced mid-read, and this callback waits until that reader unlocks.
        m_sync.lock();
        byte[] tmp = m_preview_buffer;
        m_preview_buffer = m_cache_buffer;
        m_cache_buffer = tmp;
        m_sync.unlock();

        // The previous cache array goes back to the camera to be overwritten by the next frame.
        m_camera.addCallbackBuffer(m_preview_buffer);
        previewReady();
    }

    @Override
    public int getFacing() {
        return m_facing;
    }

    @Override
    int getSensorOrientation() {
        return m_orientation;
    }
}
