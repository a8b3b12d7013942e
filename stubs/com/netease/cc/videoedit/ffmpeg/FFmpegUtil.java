/* Stand-in for the command builder of CC's ffmpeg wrapper (not available here): the ffprobe command that prints a
 * file's streams as JSON. */
package com.netease.cc.videoedit.ffmpeg;

public class FFmpegUtil {
    public static String[] probeFormat(String inputFile) {
        return new String[]{"ffprobe", "-i", inputFile, "-show_streams", "-show_format", "-print_format", "json"};
    }
}
