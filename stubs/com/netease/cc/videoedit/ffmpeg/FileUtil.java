/* Stand-in for the file helpers of CC's ffmpeg wrapper (not available here). */
package com.netease.cc.videoedit.ffmpeg;

import java.io.File;

public class FileUtil {
    public static boolean checkFileExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
