/* Stand-in for the video stream of a probe result of CC's ffmpeg wrapper (not available here), read from ffprobe's
 * stream JSON. Frame rates come as "num/den" and are given in whole frames per second. */
package com.netease.cc.videoedit.ffmpeg.handler;

import org.json.JSONObject;

public class VideoBean {
    private final JSONObject stream;

    VideoBean(JSONObject stream) {
        this.stream = stream;
    }

    public String getVideoCodec() {
        return stream.optString("codec_name");
    }

    public String getProfile() {
        return stream.optString("profile");
    }

    public int getLevel() {
        return stream.optInt("level");
    }

    public int getFrameRate() {
        return rate(stream.optString("r_frame_rate"));
    }

    public int getAvgFrameRate() {
        return rate(stream.optString("avg_frame_rate"));
    }

    public int getWidth() {
        return stream.optInt("width");
    }

    public int getHeight() {
        return stream.optInt("height");
    }

    private static int rate(String fraction) {
        String[] parts = fraction.split("/");
        try {
            double rate = Double.parseDouble(parts[0]);
            if (parts.length > 1) {
                double den = Double.parseDouble(parts[1]);
                rate = den == 0 ? 0 : rate / den;
            }
            return (int) Math.round(rate);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
