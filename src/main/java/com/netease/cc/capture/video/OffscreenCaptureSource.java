/*
 * Draws the game's own texture, named by the config, through the base class's textureId path
 * rather than a SurfaceTexture. The constructor refuses a config that lacks a texture id or a
 * shared context, and it stores the draw offset. start only changes the texture coordinates, and
 * only when the config supplies at least three rotation values. orient builds those coordinates by
 * flipping and turning the default quad.
 */
package com.netease.cc.capture.video;

import com.netease.cc.Constants;
import com.netease.cc.RecordConfig;
import com.netease.cc.exception.RecordException;

/**
 * The game's texture from the config, in the game's EGL context that the encoder shares. The
 * config's rotation info {horizontal flip, vertical flip, clockwise rotation in degrees} turns it
 * upright.
 */
public class OffscreenCaptureSource extends VideoCaptureSource {
    public OffscreenCaptureSource(RecordConfig config, int x, int y) throws RecordException {
        super(config);
        if (config == null || config.getGameTextureId() == -1 || config.getSharedContext() == null) {
            throw new RecordException(Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID,
                    "no game texture to capture");
        }
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void start() {
        // Without rotation info, the default texture coordinates from the base class stay in use.
        Object[] rotation = config.getRotationInfo();
        if (rotation != null && rotation.length >= 3) {
            texCoords = floatBuffer(orient(((Number) rotation[0]).intValue() != 0,
                    ((Number) rotation[1]).intValue() != 0, ((Number) rotation[2]).intValue()));
        }
    }

    /**
     * Each corner is flipped first and then turned once per quarter, with every turn mapping (s,
     * t) to (t, 1 - s); for example, corner (1, 0) with rotation 90 becomes (0, 0).
     */
    private static float[] orient(boolean horizontalFlip, boolean verticalFlip, int rotation) {
        float[] coords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        // Normalises any angle to 0 to 3 quarter-turns: -90 becomes 270 and gives 3 turns, while
        // 100 rounds down to 1 turn.
        int turns = (((rotation % 360) + 360) % 360) / 90;
        for (int i = 0; i < coords.length; i += 2) {
            float s = horizontalFlip ? 1f - coords[i] : coords[i];
            float t = verticalFlip ? 1f - coords[i + 1] : coords[i + 1];
            for (int r = 0; r < turns; r++) {
                float tmp = s;
                s = t;
                t = 1f - tmp;
            }
            coords[i] = s;
            coords[i + 1] = t;
        }
        return coords;
    }

    @Override
    protected int textureId() {
        return config.getGameTextureId();
    }
}
