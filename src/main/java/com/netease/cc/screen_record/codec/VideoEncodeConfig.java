/*
 * Holds one recording's video settings and turns them into the MediaFormat the encoder is
 * configured with. toFormat takes size, frame rate, bitrate and key-frame interval as arguments
 * rather than from the fields, so a caller can start with values other than the stored ones, while
 * mime type and profile/level always come from the fields.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Video encoding settings of one recording.
 */
public class VideoEncodeConfig {
    public final int width;
    public final int height;
    public final int bitrate;
    public final int framerate;
    public final float iframeInterval;
    public final String codecName;
    public final String mimeType;
    public final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    /**
     * @param codecName         the encoder to use when the device has it; else the device's default
     *                          encoder for mimeType
     * @param codecProfileLevel profile and level to ask for, or null for the encoder's default
     */
    public VideoEncodeConfig(int width, int height, int bitrate, int framerate, float iframeInterval,
                             String codecName, String mimeType,
                             MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    public int getFps() {
        return framerate;
    }

    public float getIFrameInterval() {
        return iframeInterval;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * COLOR_FormatSurface asks for input through a Surface rather than through buffers, which is
     * how VideoEncoder feeds its frames. iframeInterval is in seconds: 2.0f asks for a key frame
     * about every two seconds.
     */
    MediaFormat toFormat(int width, int height, int fps, int bitrate, float iframeInterval) {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        // Profile and level are set only together and only when both are non-zero; a null config
        // or a zero in either leaves the encoder's defaults.
        if (codecProfileLevel != null && codecProfileLevel.profile != 0 && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }

    @Override
    public String toString() {
        return "VideoEncodeConfig{" + width + "x" + height + ", bitrate=" + bitrate + ", framerate=" + framerate
                + ", iframeInterval=" + iframeInterval + ", codec=" + codecName + ", mime=" + mimeType + "}";
    }
}
