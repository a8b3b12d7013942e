/*
 * Describes a GIF already split into PNG frames named "0.png" upward in one directory, and exposes
 * them as content Uris from UxFileProvider under the package name plus ".widget_file_provider"
 * authority. frameCount and frameRate are copied from the caller, not counted from the files.
 * toGifInfo exports just count and rate as JSON.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * gif的动画相关信息
 */
public class GifInfo {
    public static final int FRAME_30 = 30;
    public static final int FRAME_15 = 15;
    public static final int FRAME_24 = 24;

    private Integer frameCount;
    private Integer frameRate;
    private List<Uri> fileUriList;   // gif单帧图片地址

    /**
     * 初始化GifInfo对象
     *
     * @param dir        gif单帧图片所在目录
     */
    public static GifInfo readGifInfo(Context context, File dir, int frameCount, int frameRate) {
        GifInfo gifInfo = new GifInfo();
        gifInfo.frameCount = frameCount;
        gifInfo.frameRate = frameRate;
        gifInfo.fileUriList = new ArrayList<>();
        // A missing file is logged and skipped, and a failing Uri lookup skips that frame without
        // a log. Either way the list can be shorter than frameCount, and later frames move to
        // lower indices.
        for (int i = 0; i < frameCount; i++) {
            try {
                // 取单帧图片地址
                File file = new File(dir, i + ".png");
                if (file.exists()) {
                    gifInfo.fileUriList.add(UxFileProvider.getUriForFile(context, context.getPackageName() + ".widget_file_provider", file));
                } else {
                    Log.w("[widget_sdk]", "gif frame not exist:" + file.getPath());
                }
            } catch (Exception e) {
            }
        }
        return gifInfo;
    }


    /**
     * 帧数和帧率转为JSON
     */
    public JSONObject toGifInfo() {
        JSONObject obj = new JSONObject();
        obj.put("frameCount", frameCount);
        obj.put("frameRate", frameRate);
        return obj;
    }

    public Integer getFrameCount() {
        return frameCount;
    }

    public Integer getFrameRate() {
        return frameRate;
    }

    public List<Uri> getFileUriList() {
        return fileUriList;
    }

    /**
     * Returns null for an index at or past the list size, which can happen even below frameCount
     * when frames were skipped.
     */
    public Uri getUri(int index) {
        if (fileUriList != null && fileUriList.size() > index) {
            return fileUriList.get(index);
        }
        return null;
    }
}
