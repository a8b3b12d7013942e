/*
 * Draws each recorder frame into an RGBA texture the size of the video, which is attached to an
 * offscreen framebuffer. init creates the GL objects, and for a screen source it also creates a
 * SurfaceTexture whose Surface receives the screen. updateImage then latches the latest source
 * frame and draws it centred in the render area, cut by the record-rect texture coordinates and
 * optionally passed through the colour table. It blends the two watermarks on top and, once per
 * setCoverObj, saves the frame as an image. Setters store values for the next updateImage, size
 * changes rebuild the framebuffer, and resetOpenGLData drops the GL objects this class created
 * until init runs again.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.netease.cc.screen_record.codec.WaterMarkInfo;
import com.netease.cc.screen_record.codec.log.CCLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.json.JSONObject;

/**
 * Renders each video frame of the screen recorder into a texture of the video's size: the source
 * (the screen through a SurfaceTexture, or the game's texture) is drawn centred in the render area,
 * cut to the record rect, optionally through a colour lookup table, then the watermarks on top. It
 * runs on the recorder's GL thread, with a context of that thread current.
 */
public class EGLRender {
    private static final String TAG = "EGLRender";

    public interface CoverCallback {
        /**
         * @param path the written cover image, null when it could not be written
         */
        void onCoverResult(String path);
    }

    /**
     * Fixed at construction: true means the source is the game's texture passed to init as
     * extTexId, false means the screen arriving through mSurfaceTexture.
     */
    private final boolean mIsExtTexture;
    /**
     * The video size is the size of the output texture and framebuffer; the render size is the
     * area, centred inside it, that the source is drawn into.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private int mRenderWidth;
    private int mRenderHeight;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mInputWidth;
    private int mInputHeight;
    private boolean mEnableCaptureScreen = true;
    private boolean mInited = false;

    /**
     * Stays -1 when no game texture was given, and updateImage then skips drawing the source.
     */
    private int mExtTexId = -1;
    private int mOesTexId = -1;
    private SurfaceTexture mSurfaceTexture = null;
    private Surface mDecodeSurface = null;
    /**
     * Set from the SurfaceTexture listener, which may run on another thread, hence volatile; it
     * holds back the cover until a screen frame has arrived, so the cover is not just the cleared
     * black.
     */
    private volatile boolean mScreenFrameArrived = false;
    /**
     * Filled each frame from the SurfaceTexture for the screen source; the game texture is drawn
     * with mIdentity instead.
     */
    private final float[] mTexMatrix = new float[16];
    private final float[] mIdentity = new float[16];

    private int mFrameBuffer = -1;
    private int mOutputTexId = -1;
    private CCVProgram mSourceProgram = null;
    private CCVProgram mLutProgram = null;
    private CCVProgram mWaterMarkProgram = null;
    private final FloatBuffer mCube = floatBuffer(TextureRotationUtil.CUBE);
    /**
     * Built by updateSourceTexCoords in the same vertex order as mCube: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private FloatBuffer mSourceTexCoords;
    private RectF mRecordRect = null;

    private final WaterMarkTexture mWaterMark = new WaterMarkTexture();
    private final WaterMarkTexture mExternalWaterMark = new WaterMarkTexture();
    private boolean mHasWaterMark = false;
    private boolean mHasExternalWaterMark = false;

    private boolean mIsLut = false;
    private Bitmap mLutBitmap = null;
    private int mLutIntensity = 100;
    /**
     * Stays -1 until updateImage uploads mLutBitmap; setLutBitmap resets it so the new bitmap is
     * uploaded.
     */
    private int mLutTexId = -1;

    private JSONObject mCoverObj = null;
    private CoverCallback mCoverCallback = null;
    private boolean mCoverDone = false;

    public EGLRender(int videoWidth, int videoHeight) {
        this(videoWidth, videoHeight, false);
    }

    /**
     * @param isExtTexture the source is the game's texture, given to init
     */
    public EGLRender(int videoWidth, int videoHeight, boolean isExtTexture) {
        mIsExtTexture = isExtTexture;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        // The render size equals the video size until init or onOutputSizeChange gives another
        // one.
        mRenderWidth = videoWidth;
        mRenderHeight = videoHeight;
        android.opengl.Matrix.setIdentityM(mIdentity, 0);
        // Builds the coordinates now so they exist before the first draw; mIsExtTexture is
        // assigned first because updateSourceTexCoords reads it.
        updateSourceTexCoords();
    }

    /**
     * Creates the GL objects in the current context.
     *
     * @param enableCaptureScreen draw the source; else only the watermarks on black
     * @param render2FBO          the frames go to a listener other than the video encoder; both
     *                            take the output texture
     * @param isLut               colours go through the table given to setLutBitmap
     * @param extTexId            the game's texture, for an external texture renderer
     */
    public void init(boolean enableCaptureScreen, int screenWidth, int screenHeight, int renderWidth,
                     int renderHeight, boolean render2FBO, boolean isLut, int extTexId) {
        mEnableCaptureScreen = enableCaptureScreen;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mRenderWidth = renderWidth;
        mRenderHeight = renderHeight;
        mIsLut = isLut;
        mExtTexId = extTexId;
        // Only the screen source needs the external OES texture, the SurfaceTexture and the
        // Surface.
        if (!mIsExtTexture) {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            mOesTexId = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mOesTexId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            mSurfaceTexture = new SurfaceTexture(mOesTexId);
            // The producer's frames arrive at the screen resolution.
            mSurfaceTexture.setDefaultBufferSize(screenWidth, screenHeight);
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // The listener only raises the flag; the frame is latched in updateImage,
                    // because updateTexImage needs the GL context current.
                    mScreenFrameArrived = true;
                }
            });
            mDecodeSurface = new Surface(mSurfaceTexture);
        }
        mSourceProgram = new CCVProgram(!mIsExtTexture);
        if (mIsLut) {
            // The table program exists only when isLut is true; without it, setLutBitmap has no
            // effect on drawing.
            mLutProgram = new CCVProgram(!mIsExtTexture, true);
        }
        mWaterMarkProgram = new CCVProgram(false);
        // Uses mVideoWidth and mVideoHeight from the constructor or the last onOutputSizeChange.
        createFrameBuffer();
        initWaterMarks();
        mInited = true;
        CCLog.d(TAG, "init video " + mVideoWidth + "x" + mVideoHeight + " render " + renderWidth + "x" + renderHeight
                + " screen " + screenWidth + "x" + screenHeight + " ext " + mIsExtTexture + " tex " + extTexId
                + " lut " + isLut + " fbo " + render2FBO);
    }

    /**
     * The surface the screen is to be shown on (the VirtualDisplay's), once init ran.
     */
    public Surface getDecodeSurface() {
        return mDecodeSurface;
    }

    public void onInputSizeChange(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
        CCLog.d(TAG, "input size " + width + "x" + height);
    }

    public void onOutputSizeChange(int videoWidth, int videoHeight, int renderWidth, int renderHeight) {
        boolean resize = videoWidth != mVideoWidth || videoHeight != mVideoHeight;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        mRenderWidth = renderWidth;
        mRenderHeight = renderHeight;
        // Before init only the sizes are stored, and init builds the GL objects with them.
        if (mInited) {
            // Only a new video size needs a new output texture, because the render size only moves
            // the per-frame viewport and the watermark layout. After a rebuild getTextureId
            // returns a new id, so consumers must fetch it again.
            if (resize) {
                deleteFrameBuffer();
                createFrameBuffer();
            }
            initWaterMarks();
        }
    }

    public void setWaterMarkBitmap(Bitmap bitmap, int width) {
        mWaterMark.setExternalWaterMark(false);
        mWaterMark.setBitmap(bitmap, width, -1, -1, WaterMarkInfo.LOCATION_BASE.RIGHT_BOTTOM);
        // A null bitmap turns this watermark's drawing off.
        mHasWaterMark = bitmap != null;
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int width, int offsetX, int offsetY,
                                           WaterMarkInfo.LOCATION_BASE locationBase) {
        mExternalWaterMark.setExternalWaterMark(true);
        mExternalWaterMark.setBitmap(bitmap, width, offsetX, offsetY, locationBase);
        mHasExternalWaterMark = bitmap != null;
    }

    /**
     * @param intensity 0 to 100: how much of the table's colour replaces the source's
     */
    public void setLutBitmap(Bitmap bitmap, int intensity) {
        mLutBitmap = bitmap;
        mLutIntensity = intensity;
        // Deleting the old table texture needs the GL context current; the new bitmap is uploaded
        // by the next updateImage.
        if (mLutTexId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mLutTexId}, 0);
            mLutTexId = -1;
        }
    }

    /**
     * @param rect part of the screen to record, in fractions of its size with top measured from the
     *             top; null or empty for all of it
     */
    public void setRecordRect(RectF rect) {
        mRecordRect = rect;
        // Rebuilt immediately, so the next frame already uses the new rect.
        updateSourceTexCoords();
    }

    /**
     * @param coverObj {"path": file}: the first frame showing the source is written there as PNG
     *                 (JPEG when the name ends with .jpg or .jpeg); null for no cover
     */
    public void setCoverObj(JSONObject coverObj) {
        mCoverObj = coverObj;
        // Clearing mCoverDone lets the next qualifying frame write to the new path.
        mCoverDone = false;
    }

    public void setCoverCallback(CoverCallback coverCallback) {
        mCoverCallback = coverCallback;
    }

    public int getTextureId() {
        return mOutputTexId;
    }

    /**
     * Renders the source's latest frame into the output texture.
     */
    public void updateImage() {
        // Before init, or after resetOpenGLData, nothing is drawn and the output texture keeps its
        // content.
        if (!mInited) {
            return;
        }
        int sourceTex;
        float[] texMatrix;
        if (mIsExtTexture) {
            sourceTex = mExtTexId;
            texMatrix = mIdentity;
        } else {
            // Latches the newest queued frame; when none has arrived since the last call, the
            // previous image stays in the texture.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMatrix);
            sourceTex = mOesTexId;
            texMatrix = mTexMatrix;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        // Opaque black fills the bars outside the render area, and the whole frame when screen
        // capture is off.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (mEnableCaptureScreen && sourceTex != -1) {
            // Example: video 1280x720 with render 1280x600 gives a viewport at (0, 60) of size
            // 1280x600, leaving 60 black rows above and below the image.
            GLES20.glViewport((mVideoWidth - mRenderWidth) / 2, (mVideoHeight - mRenderHeight) / 2,
                    mRenderWidth, mRenderHeight);
            if (mLutProgram != null && mLutBitmap != null) {
                if (mLutTexId == -1) {
                    // Uploaded once per bitmap and kept until setLutBitmap or resetOpenGLData
                    // deletes it.
                    mLutTexId = GlUtil.loadTexture(mLutBitmap, -1, false);
                }
                // The 0..100 intensity becomes a 0..1 factor, so 75 gives 0.75.
                mLutProgram.draw(sourceTex, texMatrix, mCube, mSourceTexCoords, mLutTexId, mLutIntensity / 100f);
            } else {
                mSourceProgram.draw(sourceTex, texMatrix, mCube, mSourceTexCoords);
            }
            // Restores the full-frame viewport, so the watermarks are drawn against the whole
            // video area and not only the render area.
            GLES20.glViewport(0, 0, mVideoWidth, mVideoHeight);
        }
        // Alpha blending lets the transparent parts of the watermarks show the frame below; it is
        // switched off again after them, so later draws in this context are not blended.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (mHasWaterMark) {
            drawWaterMark(mWaterMark);
        }
        if (mHasExternalWaterMark) {
            drawWaterMark(mExternalWaterMark);
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        // The game texture is ready on every frame, while the screen source waits for its first
        // real frame.
        if (mCoverObj != null && !mCoverDone && (mIsExtTexture || mScreenFrameArrived)) {
            // Marked done before writing, so each setCoverObj gets exactly one attempt, whether
            // the write succeeds or not.
            mCoverDone = true;
            // Must stay before the framebuffer is unbound, because writeCover reads the pixels of
            // the bound framebuffer. optString gives an empty string when "path" is missing, and
            // writeCover then reports null.
            writeCover(mCoverObj.optString("path"));
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private void drawWaterMark(WaterMarkTexture waterMark) {
        int tex = waterMark.getTextureId();
        // Skipped until the watermark has both a texture and its vertices; the null matrix leaves
        // the coordinates untransformed.
        if (tex != -1 && waterMark.getRBVertex() != null) {
            mWaterMarkProgram.draw(tex, null, waterMark.getRBVertex(), waterMark.getFBTexture());
        }
    }

    private void writeCover(String path) {
        String result = null;
        // A null or empty path writes nothing, and the callback still runs with null.
        if (path != null && !path.isEmpty()) {
            // Four bytes per RGBA pixel: 1280x720 needs 3,686,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(mVideoWidth * mVideoHeight * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, mVideoWidth, mVideoHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            pixels.rewind();
            Bitmap frame = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
            frame.copyPixelsFromBuffer(pixels);
            // GL rows start at the bottom
            Matrix flip = new Matrix();
            flip.preScale(1f, -1f);
            // A vertical scale of -1 turns the bottom-up GL rows into the top-down bitmap order.
            Bitmap cover = Bitmap.createBitmap(frame, 0, 0, mVideoWidth, mVideoHeight, flip, false);
            String lower = path.toLowerCase();
            Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
            try (OutputStream out = new FileOutputStream(path)) {
                // A false return leaves result null; quality 90 applies to JPEG.
                if (cover.compress(format, 90, out)) {
                    result = path;
                }
            } catch (IOException e) {
                CCLog.e(TAG, "write cover " + e);
            }
            frame.recycle();
            cover.recycle();
        }
        CCLog.d(TAG, "cover " + result);
        // Runs on the GL thread, on success and failure alike.
        if (mCoverCallback != null) {
            mCoverCallback.onCoverResult(result);
        }
    }

    /**
     * Drops the GL objects, whose context goes away; init makes them again.
     */
    public void resetOpenGLData() {
        // Cleared first, so updateImage does nothing until init rebuilds the objects.
        mInited = false;
        deleteFrameBuffer();
        // The game's texture mExtTexId is not deleted here.
        if (mOesTexId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mOesTexId}, 0);
            mOesTexId = -1;
        }
        if (mLutTexId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mLutTexId}, 0);
            mLutTexId = -1;
        }
        if (mSourceProgram != null) {
            mSourceProgram.release();
            mSourceProgram = null;
        }
        if (mLutProgram != null) {
            mLutProgram.release();
            mLutProgram = null;
        }
        if (mWaterMarkProgram != null) {
            mWaterMarkProgram.release();
            mWaterMarkProgram = null;
        }
        if (mDecodeSurface != null) {
            mDecodeSurface.release();
            mDecodeSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // Cleared so that the next SurfaceTexture's cover waits for its own first frame.
        mScreenFrameArrived = false;
        mWaterMark.resetOpenGlData();
        mExternalWaterMark.resetOpenGlData();
    }

    public void release() {
        // Needs the GL context current, like resetOpenGLData, since it deletes GL objects.
        resetOpenGLData();
        mWaterMark.release();
        mExternalWaterMark.release();
        mLutBitmap = null;
        mCoverCallback = null;
    }

    private void initWaterMarks() {
        // The layout depends on both the video and render sizes, so it is redone after every size
        // change.
        mWaterMark.init(mVideoWidth, mVideoHeight, mRenderWidth, mRenderHeight, true);
        mExternalWaterMark.init(mVideoWidth, mVideoHeight, mRenderWidth, mRenderHeight, true);
    }

    private void createFrameBuffer() {
        // Storage is defined at the video size with no data; every updateImage fills it.
        mOutputTexId = OpenGlUtils.create2DTextureID();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOutputTexId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mVideoWidth, mVideoHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        int[] frameBuffers = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        mFrameBuffer = frameBuffers[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mOutputTexId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The framebuffer is unbound before throwing, so a failed init or resize leaves the
        // default framebuffer bound.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("frame buffer incomplete " + status);
        }
    }

    private void deleteFrameBuffer() {
        // The -1 checks make repeated calls, or calls before createFrameBuffer, harmless.
        if (mFrameBuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
            mFrameBuffer = -1;
        }
        if (mOutputTexId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mOutputTexId}, 0);
            mOutputTexId = -1;
        }
    }

    /**
     * Texture t grows upward while the rect's top is measured from the top, so t is mirrored.
     * Example: rect top 0.1 and bottom 0.6 give t from 0.4 to 0.9; a null or empty rect keeps the
     * full 0..1 range.
     */
    private void updateSourceTexCoords() {
        float left = 0f;
        float right = 1f;
        float bottom = 0f;
        float top = 1f;
        RectF rect = mRecordRect;
        if (rect != null && rect.width() > 0 && rect.height() > 0) {
            left = rect.left;
            right = rect.right;
            bottom = 1f - rect.bottom;
            top = 1f - rect.top;
        }
        float[] coords = {
                left, bottom,
                right, bottom,
                left, top,
                right, top,
        };
        if (mIsExtTexture) {
            // The helper's flips and rotation are read only here, so changes to them reach the
            // coordinates at construction or at the next setRecordRect.
            coords = GameTextureRotationHelper.apply(coords);
        }
        mSourceTexCoords = floatBuffer(coords);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native byte order, 4 bytes per float, which the GL vertex calls can
        // read from.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
