/*
 * Immutable holder of one recording's audio encoder settings. toFormat turns the sample rate,
 * channel count and bit rate into the MediaFormat handed to the codec, and toString is for logs.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Audio encoding settings of one recording. With gameVoice the PCM comes from the game
 * (GameVoiceBuffer) at its own rate and channel count instead of from the microphone.
 */
public class AudioEncodeConfig {
    public final String codecName;
    public final String mimeType;
    public final int bitRate;
    public final int sampleRate;
    public final int channelCount;
    /**
     * Only stored: neither toFormat nor toString reads it.
     */
    public final int samplesPerFrame;
    public final boolean gameVoice;

    public AudioEncodeConfig(String codecName, String mimeType, int bitRate, int sampleRate,
                             int channelCount, int samplesPerFrame, boolean gameVoice) {
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.bitRate = bitRate;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.samplesPerFrame = samplesPerFrame;
        this.gameVoice = gameVoice;
    }

    /**
     * Always requests the AAC LC profile, whatever mimeType says; codecName, samplesPerFrame and
     * gameVoice do not enter the format, and BaseEncoder uses codecName to choose the codec.
     */
    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createAudioFormat(mimeType, sampleRate, channelCount);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        return format;
    }

    @Override
    public String toString() {
        return "AudioEncodeConfig{codec=" + codecName + ", mime=" + mimeType + ", bitRate=" + bitRate
                + ", sampleRate=" + sampleRate + ", channels=" + channelCount + ", gameVoice=" + gameVoice + "}";
    }
}
