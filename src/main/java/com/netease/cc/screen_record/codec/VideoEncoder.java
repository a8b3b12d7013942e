/*
 * Encodes video fed through the codec's input surface. startEncode prepares the codec, builds an
 * EGL context sharing the caller's, binds a window surface to the input surface and compiles a 2D
 * texture program. Each frameAvailable then draws the texture over the full viewport and swaps it
 * into the codec. mStarted and mPaused gate drawing, and stopEncode signals end of stream before
 * releaseEncoder frees the program, the EGL objects, the surface and the codec.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.view.Surface;

import com.netease.cc.screen_record.codec.encoder.FrameListener;
import com.netease.cc.screen_record.codec.log.CCLog;
import com.netease.cc.screen_record.codec.screencapture.CCVProgram;
import com.netease.cc.screen_record.codec.screencapture.EglContextWrapper;
import com.netease.cc.screen_record.codec.screencapture.TextureRotationUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Video encoder fed through its input surface: each frame texture is drawn on the surface from an
 * EGL context that shares the sender's context. Time spent paused is left out of the timestamps.
 */
public class VideoEncoder extends BaseEncoder implements FrameListener {
    private static final String TAG = "[CCR]";

    private final VideoEncodeConfig mConfig;
    /**
     * These start from the config and are replaced by startEncode's arguments before prepare, so
     * createMediaFormat sees the values passed in.
     */
    private int mWidth;
    private int mHeight;
    private int mFps;
    private int mBitrate;
    private float mIFrameInterval;

    private EGLContext mSharedContext = null;
    private EglContextWrapper mEglCore = null;
    private Surface mInputSurface = null;
    private CCVProgram mProgram = null;
    private FloatBuffer mVertices = null;
    private FloatBuffer mTexCoords = null;

    private boolean mStarted = false;
    private boolean mPaused = false;
    private long mPauseStartNs = 0;
    private long mPausedNs = 0;

    public VideoEncoder(VideoEncodeConfig config) {
        super(config.codecName, config.mimeType);
        mConfig = config;
        mWidth = config.width;
        mHeight = config.height;
        mFps = config.framerate;
        mBitrate = config.bitrate;
        mIFrameInterval = config.iframeInterval;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat(mWidth, mHeight, mFps, mBitrate, mIFrameInterval);
    }

    @Override
    protected void onEncoderConfigured(MediaCodec encoder) {
        mInputSurface = encoder.createInputSurface();
    }

    @Override
    public void setSharedContext(EGLContext sharedContext) {
        mSharedContext = sharedContext;
    }

    @Override
    public boolean startEncode() {
        // Replaces any context given to setSharedContext with the one current on the calling
        // thread, so this must be called on the thread that owns the frame textures.
        mSharedContext = EGL14.eglGetCurrentContext();
        return startEncode(mConfig.width, mConfig.height, mConfig.framerate, mConfig.bitrate, mConfig.iframeInterval);
    }

    @Override
    public boolean startEncode(int width, int height, int fps, int bitrate, float iFrameInterval) {
        // A second start while running returns true and ignores the new arguments.
        if (mStarted) {
            return true;
        }
        mWidth = width;
        mHeight = height;
        mFps = fps;
        mBitrate = bitrate;
        mIFrameInterval = iFrameInterval;
        try {
            // prepare must come first, because the window surface is made on mInputSurface, which
            // onEncoderConfigured fills from the codec. The context is made current before
            // CCVProgram compiles its shaders, and false means the frame textures must be 2D, not
            // OES.
            prepare();
            mEglCore = new EglContextWrapper(width, height);
            mEglCore.eglSetup(mSharedContext, EGL14.EGL_WINDOW_BIT);
            mEglCore.createWindowSurface(mInputSurface);
            mEglCore.makeCurrent();
            mProgram = new CCVProgram(false);
            mVertices = floatBuffer(TextureRotationUtil.CUBE);
            mTexCoords = floatBuffer(CCVProgram.CCVideo_TextureCords);
            mPaused = false;
            mPausedNs = 0;
            mStarted = true;
            CCLog.i(TAG, "video encoder started " + width + "x" + height + " fps " + fps + " bitrate " + bitrate);
            return true;
        } catch (IOException | RuntimeException e) {
            CCLog.e(TAG, "video encoder start failed " + e);
            releaseEncoder();
            return false;
        }
    }

    @Override
    public void frameAvailable(int textureId, float[] texMatrix) {
        if (!mStarted || mPaused || textureId < 0) {
            return;
        }
        // Another context may be current on the caller's thread, so this one is made current
        // before drawing.
        mEglCore.makeCurrent();
        GLES20.glViewport(0, 0, mWidth, mHeight);
        mProgram.draw(textureId, texMatrix, mVertices, mTexCoords);
        // Example: after 2 s of pauses, a frame at nanoTime 12 s is stamped 10 s, so the stream
        // shows no gap for the pause.
        mEglCore.setPresentationTime(System.nanoTime() - mPausedNs);
        mEglCore.swapBuffers();
    }

    @Override
    public void pauseEncode() {
        if (mStarted && !mPaused) {
            mPaused = true;
            mPauseStartNs = System.nanoTime();
        }
    }

    @Override
    public void resumeEncode() {
        if (mPaused) {
            // Example: pausing at 5 s and resuming at 8 s adds 3 s to mPausedNs; resuming while
            // not paused does nothing.
            mPausedNs += System.nanoTime() - mPauseStartNs;
            mPaused = false;
        }
    }

    @Override
    public void stopEncode() {
        if (!mStarted) {
            return;
        }
        // Cleared first so that frameAvailable returns early from here on.
        mStarted = false;
        MediaCodec encoder = getEncoder();
        try {
            // An IllegalStateException, as from a codec that is not executing, is only logged so
            // that the release still runs.
            encoder.signalEndOfInputStream();
        } catch (IllegalStateException e) {
            CCLog.w(TAG, "signal end of stream " + e);
        }
        releaseEncoder();
        CCLog.i(TAG, "video encoder stopped");
    }

    @Override
    public void onError(Exception e) {
        CCLog.e(TAG, "video encoder error " + e);
        if (mCallback != null) {
            mCallback.onError(this, e);
        }
    }

    @Override
    public void release() {
        // This frees state left by a failed or never-run start. releaseEncoder null-guards its own
        // fields, so a second pass over them does nothing.
        stopEncode();
        releaseEncoder();
    }

    /**
     * Releases the codec and the drawing state; the codec on a thread of its own unless
     * RecorderConfig.enableSyncRelease is set.
     */
    private void releaseEncoder() {
        // The program is deleted while the encoder's context still exists, then the EGL objects
        // go, then the surface they drew into, and the codec last.
        if (mProgram != null) {
            mProgram.release();
            mProgram = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        final MediaCodec encoder = takeEncoder();
        if (encoder != null) {
            Runnable releaseCodec = new Runnable() {
                @Override
                public void run() {
                    try {
                        // release still runs even when stop throws.
                        encoder.stop();
                    } catch (IllegalStateException e) {
                        CCLog.w(TAG, "stop video codec " + e);
                    }
                    encoder.release();
                }
            };
            if (RecorderConfig.enableSyncRelease.get()) {
                releaseCodec.run();
            } else {
                new Thread(releaseCodec, "VideoEncoderRelease").start();
            }
        }
        super.release();
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Four bytes per float, in a direct, native-order buffer, because glVertexAttribPointer
        // reads client memory. The position returns to 0 so that reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
