/* Stand-in for the audio stream of a probe result of CC's ffmpeg wrapper (not available here), read from ffprobe's
 * stream JSON. */
package com.netease.cc.videoedit.ffmpeg.handler;

import org.json.JSONObject;

public class AudioBean {
    private final JSONObject stream;

    AudioBean(JSONObject stream) {
        this.stream = stream;
    }

    public String getAudioCodec() {
        return stream.optString("codec_name");
    }

    public int getSampleRate() {
        return stream.optInt("sample_rate");
    }

    public int getChannels() {
        return stream.optInt("channels");
    }

    public String getChannelLayout() {
        return stream.optString("channel_layout");
    }
}
