package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Texture helpers for the game's RGBA frames.
 */
public class OpenGlUtils {
    /**
     * Loads RGBA pixels into texture usedTexId, or a new texture when it is -1, and returns its id.
     *
     * @param reallocate define the texture storage at width x height; else the pixels replace those
     *                   of a texture of that size
     */
    public static int loadTexture(ByteBuffer data, int width, int height, int usedTexId, boolean reallocate) {
        int textureId = usedTexId;
        if (textureId == -1) {
            textureId = create2DTextureID();
            // A new texture has no storage yet, so its storage must be defined first.
            reallocate = true;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Stays set in the context after return, so it also affects later uploads.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        if (reallocate) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        } else {
            // The texture must already be at least width x height.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    public static int create2DTextureID() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Linear filtering without mipmaps and clamped edges keep non-power-of-two sizes usable in
        // ES 2.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textures[0];
    }
}
