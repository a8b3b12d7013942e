/* Stand-in for CC's ffmpeg command runner, a native library that is not available here: no probe can run, so it
 * answers with no result, which its caller takes as "probe failed". */
package com.netease.cc.videoedit.ffmpeg;

import android.util.Log;

import java.util.Arrays;

public class FFmpegCmd {
    public static String executeProbeSynchronize(String[] command) {
        Log.w("FFmpegCmd", "no ffmpeg here, cannot run " + Arrays.toString(command));
        return null;
    }
}
