/* Stand-in for the ffprobe output parser of CC's ffmpeg wrapper (not available here): reads the first video and the
 * first audio stream of ffprobe's JSON. */
package com.netease.cc.videoedit.ffmpeg.handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseTool {
    public static MediaBean parseMediaFormat(String probeJson) {
        if (probeJson == null || probeJson.isEmpty()) {
            return null;
        }
        try {
            JSONArray streams = new JSONObject(probeJson).optJSONArray("streams");
            MediaBean media = new MediaBean();
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                String type = stream.optString("codec_type");
                if ("video".equals(type) && media.videoBean == null) {
                    media.videoBean = new VideoBean(stream);
                } else if ("audio".equals(type) && media.audioBean == null) {
                    media.audioBean = new AudioBean(stream);
                }
            }
            return media;
        } catch (JSONException e) {
            return null;
        }
    }
}
