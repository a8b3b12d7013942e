package com.netease.cc.factory;

import com.netease.cc.RecordConfig;
import com.netease.cc.encoder.videoencoder.VideoEncoder;

/**
 * Makes the video encoder of a recording.
 */
public class VideoEncoderFactory {
    /**
     * Returns a new VideoEncoder on every call.
     */
    public static VideoEncoder create(RecordConfig config) {
        return new VideoEncoder(config);
    }
}
