package com.netease.cc.screen_record.codec.screencapture;

/**
 * How the game's texture is turned to be upright: flipped horizontally and/or vertically, then
 * rotated clockwise by 0, 90, 180 or 270 degrees.
 */
public class GameTextureRotationHelper {
    private static volatile boolean sHorizontalFlip = false;
    private static volatile boolean sVerticalFlip = false;
    private static volatile int sRotation = 0;

    public static void setGameTextureRotation(int horizontalFlip, int verticalFlip, int rotation) {
        sHorizontalFlip = horizontalFlip != 0;
        sVerticalFlip = verticalFlip != 0;
        // Brought into 0..359: -90 gives 270, and 450 gives 90. Values that are not a multiple of
        // 90 round down to whole quarter turns.
        sRotation = ((rotation % 360) + 360) % 360;
    }

    /**
     * Returns texCoords (pairs s, t in 0..1) with the game texture's flips and rotation applied.
     */
    public static float[] apply(float[] texCoords) {
        float[] out = new float[texCoords.length];
        // An odd last element is left 0.
        for (int i = 0; i + 1 < texCoords.length; i += 2) {
            float s = texCoords[i];
            float t = texCoords[i + 1];
            if (sHorizontalFlip) {
                s = 1.0f - s;
            }
            if (sVerticalFlip) {
                t = 1.0f - t;
            }
            // Each pass is a quarter turn, (s, t) to (t, 1 - s), so corner (0, 0) goes to (0, 1).
            // The flips come before the turns.
            for (int r = 0; r < sRotation / 90; r++) {
                float tmp = s;
                s = t;
                t = 1.0f - tmp;
            }
            out[i] = s;
            out[i + 1] = t;
        }
        return out;
    }
}
