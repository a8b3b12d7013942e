/* Stand-in for the result handler of CC's ffmpeg wrapper (not available here); the editor only creates it with the
 * handler that its results would be posted to. */
package com.netease.cc.videoedit.ffmpeg.handler;

import android.os.Handler;

public class FFmpegHandler {
    private final Handler handler;

    public FFmpegHandler(Handler handler) {
        this.handler = handler;
    }
}
