package com.netease.cc.capture.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;

import com.netease.cc.RecordConfig;
import com.netease.cc.screen_record.codec.screencapture.CCVProgram;
import com.netease.cc.screen_record.codec.screencapture.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A picture source of VideoTicker. prepare and start run before the encoder's EGL context is
 * current, setup and drawFrame after, all on the ticker's thread. A source that delivers through a
 * SurfaceTexture makes it with createSurfaceTexture in start; setup attaches it to the context.
 */
public abstract class VideoCaptureSource {
    protected final RecordConfig config;
    protected Handler handler;
    protected int offsetX;
    protected int offsetY;
    protected int width;
    protected int height;

    protected SurfaceTexture surfaceTexture = null;
    private int oesTextureId = -1;
    private CCVProgram program = null;
    private final float[] texMatrix = new float[16];
    /**
     * Direct buffers in native byte order, because GL reads them outside the Java heap.
     */
    private final FloatBuffer vertices = floatBuffer(TextureRotationUtil.CUBE);
    protected FloatBuffer texCoords = floatBuffer(CCVProgram.CCVideo_TextureCords);

    protected VideoCaptureSource(RecordConfig config) {
        this.config = config;
    }

    public void prepare(Handler handler) throws Exception {
        this.handler = handler;
    }

    public abstract void start() throws Exception;

    /**
     * The picture is drawn at (x, y), width x height, in the encoder's frame.
     */
    public void setup(Handler handler, int x, int y, int width, int height) {
        this.handler = handler;
        this.offsetX = x;
        this.offsetY = y;
        this.width = width;
        this.height = height;
        if (surfaceTexture != null) {
            int[] tex = new int[1];
            // These GL calls need the encoder's context current on this thread, which is why setup
            // runs after it is made current.
            GLES20.glGenTextures(1, tex, 0);
            oesTextureId = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            // This only works on a SurfaceTexture not attached to any context, which
            // createSurfaceTexture provides.
            surfaceTexture.attachToGLContext(oesTextureId);
        }
        // The program is told whether it samples an external OES texture or the game's plain
        // texture.
        program = new CCVProgram(surfaceTexture != null);
    }

    /**
     * The game's texture, for a source without a SurfaceTexture.
     */
    protected int textureId() {
        // -1 means no texture.
        return -1;
    }

    public void drawFrame() {
        // Before setup nothing is drawn.
        if (program == null) {
            return;
        }
        GLES20.glViewport(offsetX, offsetY, width, height);
        if (surfaceTexture != null) {
            // updateTexImage latches the newest frame into the OES texture. The transform matrix
            // belongs to that frame, so it is read afterwards.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(texMatrix);
            program.draw(oesTextureId, texMatrix, vertices, texCoords);
        } else {
            program.draw(textureId(), null, vertices, texCoords);
        }
    }

    /**
     * Program and texture are deleted through GL, so the encoder's context must still be current
     * here.
     */
    public void stop() {
        if (program != null) {
            program.release();
            program = null;
        }
        if (oesTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{oesTextureId}, 0);
            oesTextureId = -1;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    /**
     * A SurfaceTexture not yet attached to a GL context, of bufferWidth x bufferHeight.
     */
    protected SurfaceTexture createSurfaceTexture(int bufferWidth, int bufferHeight) {
        // This constructor makes the SurfaceTexture detached from any GL context; false leaves it
        // out of single-buffer mode.
        surfaceTexture = new SurfaceTexture(false);
        surfaceTexture.setDefaultBufferSize(bufferWidth, bufferHeight);
        return surfaceTexture;
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        // 4 bytes per float. The position is reset to 0 so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
