/*
 * Holds the options of one media pick request; the quality and the count limit start at library
 * defaults.
 */
package com.netease.ntunisdk.piclib.dataholder;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

/**
 * 本次请求的选择参数；type 为 null 表示图片和视频都可选
 */
public class MediaRequestOptions {
    public ConstLegacy.MediaType type;
    public int quality = ConstLegacy.DEFAULT_QUALITY;
    public boolean supportCamera;
    public String methodType;
    public int maxNum = ConstLegacy.DEFAULT_MAX_COUNT;
    public boolean supportGif;
    public String folder;
}
