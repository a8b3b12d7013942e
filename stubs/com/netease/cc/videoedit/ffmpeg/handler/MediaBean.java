/* Stand-in for the probe result of CC's ffmpeg wrapper (not available here): a file's video and audio stream. */
package com.netease.cc.videoedit.ffmpeg.handler;

public class MediaBean {
    VideoBean videoBean;
    AudioBean audioBean;

    public VideoBean getVideoBean() {
        return videoBean;
    }

    public AudioBean getAudioBean() {
        return audioBean;
    }
}
