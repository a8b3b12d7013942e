/*
 * Groups the media of one album under a name and tag, with a cover offset and a selection flag.
 */
package com.netease.ntunisdk.piclib.dataholder;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册（文件夹）：名称、标记及其中的媒体，offset 指向封面所在位置
 */
public class MediaBucketEntity {
    public String bucketName;
    public String tag;
    public List<MediaInfoEntity> mediaList = new ArrayList<>();
    public int offset;
    public boolean isSelected;

    public int getSize() {
        return mediaList.size();
    }
}
