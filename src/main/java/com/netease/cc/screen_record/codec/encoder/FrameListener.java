package com.netease.cc.screen_record.codec.encoder;

import android.opengl.EGLContext;

/**
 * Takes the rendered frames of the screen recorder (ScreenRecorderMgr), as texture ids of the GL
 * thread's context.
 */
public interface FrameListener {
    /**
     * The context whose texture ids later reach frameAvailable.
     */
    void setSharedContext(EGLContext sharedContext);

    /**
     * Starts with the listener's own settings; the caller's EGL context is current.
     */
    boolean startEncode();

    /**
     * Uses these size, frame rate, bitrate and key-frame interval values in place of the
     * listener's own.
     */
    boolean startEncode(int width, int height, int fps, int bitrate, float iFrameInterval);

    /**
     * @param texMatrix transform of the texture coordinates, null for none
     */
    void frameAvailable(int textureId, float[] texMatrix);

    void pauseEncode();

    void resumeEncode();

    void stopEncode();

    void onError(Exception e);

    void release();
}
