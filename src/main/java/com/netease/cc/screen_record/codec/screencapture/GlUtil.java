package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * GL helpers of the recorder's renderer.
 */
public class GlUtil {
    /**
     * Uploads the bitmap into texture usedTexId, or a new texture when it is -1, and returns the
     * texture id.
     *
     * @param recycle recycle the bitmap after the upload
     */
    public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
        int textureId = usedTexId;
        if (textureId == -1) {
            textureId = OpenGlUtils.create2DTextureID();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Defines the storage at the bitmap's size each time, so a reused texture may change size.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // EGLRender passes false, since it keeps the table bitmap for uploads after
        // resetOpenGLData.
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }
}
