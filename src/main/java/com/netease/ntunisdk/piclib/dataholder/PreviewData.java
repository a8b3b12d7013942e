/*
 * Holds the media list of a preview page and its starting index.
 */
package com.netease.ntunisdk.piclib.dataholder;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览页的数据及初始位置
 */
public class PreviewData {
    public List<MediaInfoEntity> list = new ArrayList<>();
    public int position;
}
