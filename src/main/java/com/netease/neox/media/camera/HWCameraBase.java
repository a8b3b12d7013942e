/*
 * Holds the state shared by both camera back ends: the owning activity and camera index, the
 * optional SurfaceTexture that preview frames are streamed into, and a ready flag.
 * onFrameAvailable marks that a new frame is waiting and updateTexture latches it into the GL
 * texture, both under the object's monitor. getRotation combines the display rotation with the
 * subclass's sensor orientation and facing.
 */
package com.netease.neox.media.camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.Surface;

public abstract class HWCameraBase implements IHWCamera, SurfaceTexture.OnFrameAvailableListener {

    private Activity m_activity;
    private int m_index;
    private int m_texture_id = 0;
    private SurfaceTexture m_texture = null;
    private boolean m_update_texture = false;
    /**
     * Set by the first frame from either output path; nothing in this class clears it.
     */
    private boolean m_is_preview_ready;

    HWCameraBase(Activity activity, int index) {
        m_activity = activity;
        m_index = index;
    }

    Activity getActivity() {
        return m_activity;
    }

    void previewReady() {
        m_is_preview_ready = true;
    }

    SurfaceTexture getTexture() {
        return m_texture;
    }

    int getTextureId() {
        return m_texture_id;
    }

    void destroyTexture() {
        if (m_texture != null) {
            try {
                m_texture.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_texture = null;
        }
    }

    /**
     * Subclasses return the sensor orientation in degrees; this default of 0 is used by
     * getRotation otherwise.
     */
    int getSensorOrientation() {
        return 0;
    }

    @Override
    public int getIndex() {
        return m_index;
    }

    @Override
    public boolean isPreviewReady() {
        return m_is_preview_ready;
    }

    @Override
    public boolean bindTexture(int textureId) {
        // A SurfaceTexture is created for any id, but the frame listener is attached only for
        // positive ids, and updateTexture only acts for positive ids.
        m_texture_id = textureId;
        m_texture = new SurfaceTexture(textureId);
        if (m_texture_id > 0) {
            m_texture.setOnFrameAvailableListener(this);
        }
        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            m_update_texture = true;
            previewReady();
        }
    }

    @Override
    public void updateTexture() {
        synchronized (this) {
            if (m_texture_id > 0 && m_update_texture && m_texture != null) {
                // updateTexImage needs the GL context that owns the texture to be current on the
                // calling thread, so updateTexture belongs on the render thread.
                m_texture.updateTexImage();
                m_update_texture = false;
            }
        }
    }

    @Override
    public int getRotation() {
        int rotation = m_activity.getWindowManager().getDefaultDisplay().getRotation();
        // convert rotation code to degree
        switch (rotation) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }

        int result;
        // Example: a back camera with sensor 90 and display at 90 gives (90 - 90 + 360) % 360 = 0;
        // a front camera with sensor 270 and display at 90 gives (270 + 90) % 360 = 0. The result
        // is returned as quarter turns, 0 to 3.
        if (getFacing() == FACING_FRONT) {
            result = (getSensorOrientation() + rotation) % 360;
        } else {
            result = (getSensorOrientation() - rotation + 360) % 360;
        }
        return result / 90;
    }
}
