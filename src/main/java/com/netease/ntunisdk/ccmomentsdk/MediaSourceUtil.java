package com.netease.ntunisdk.ccmomentsdk;

import com.netease.cc.Constants;

/**
 * Video and audio sources of a cc_moment capture. The video source comes as the record SDK's
 * Constants.VIDEO_FROM_* value.
 */
public class MediaSourceUtil {

    public enum VideoSource {
        GAME_TEXTURE, SCREEN, VULKAN
    }

    public enum AudioSource {
        GAME_VOICE, MIC
    }

    /**
     * Returns null for a missing or unknown value.
     */
    public static VideoSource parseVideoSource(Integer value) {
        // Checked first because switching on a null Integer would throw while unboxing.
        if (value == null) {
            return null;
        }
        switch (value) {
            case Constants.VIDEO_FROM_GAME_TEXTURE:
                return VideoSource.GAME_TEXTURE;
            case Constants.VIDEO_FROM_SCREEN:
                return VideoSource.SCREEN;
            case Constants.VIDEO_FROM_VULKAN:
                return VideoSource.VULKAN;
            // Unknown values give null instead of throwing, so callers must check the result.
            default:
                return null;
        }
    }
}
