package com.netease.cc.screen_record.codec.screencapture;

/**
 * Quad vertices in normalized device coordinates, in triangle strip order: bottom-left,
 * bottom-right, top-left, top-right.
 */
public class TextureRotationUtil {
    /**
     * The order must match the texture coordinates drawn with it.
     */
    public static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
}
