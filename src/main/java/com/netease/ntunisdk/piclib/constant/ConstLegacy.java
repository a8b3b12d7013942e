/*
 * Shared constants for the picture library: string keys for passing options and results, method
 * names, accepted file extensions, output folder names, permission-tip resource keys, and the
 * MediaType enum. Because this is an interface, every field is implicitly public static final, so
 * any class can read them directly or by implementing it.
 */
package com.netease.ntunisdk.piclib.constant;

import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;
import java.util.List;

public interface ConstLegacy {
    int count = 4;

    /**
     * One NewInstanceFactory shared by all callers; it builds each ViewModel through that class's
     * public no-argument constructor, so any ViewModel created with it needs one.
     */
    ViewModelProvider.Factory VMPFactory = new ViewModelProvider.NewInstanceFactory();

    int DEFAULT_MAX_COUNT = 9;
    int DEFAULT_QUALITY = 3;

    String MAX_COUNT = "max_count";
    // 单选
    String SINGLE_SELECTED = "singleSelected";
    // 是否支持拍照
    String SUPPORT_CAMERA = "support_camera";
    // 是否可同时选择图片和视频
    String SELECT_TOGETHER = "selectTogether";
    // 是否支持gif
    String SUPPORT_GIF = "support_gif";

    // 质量
    String QUALITY = "quality";
    // 类型，图片、视频
    String MEDIA_TYPE = "media_type";

    // 返回结果key
    String RESULT = "result";
    // 保存到相册
    String METHOD_SAVE_ALBUM = "saveAlbum";
    // 打开相机
    String METHOD_OPEN_CAMERA = "openCamera";
    // 打开相册
    String METHOD_OPEN_ALBUM = "openAlbum";
    // 编辑图片
    String METHOD_EDIT_IMAGE = "editImage";
    // 类型id
    String METHOD_ID = "method_id";

    // 图片类型
    String TYPE_IMAGE = "image";
    // 视频类型
    String TYPE_VIDEO = "video";

    // 支持的图片
    List<String> SUPPORT_IMAGE = Arrays.asList("jpg", "jpeg", "jpe", "gif", "png", "webp", "bmp", "heif", "heic");
    // 支持的视频
    List<String> SUPPORT_VIDEO = Arrays.asList("3gp", "mp4", "webm", "mkv");

    // 保存图片目录
    String OUTPUT_IMAGE_DIR = "NtUniImage";
    // 保存视频目录
    String OUTPUT_VIDEO_DIR = "NtUniVideo";

    // 最近项目album
    String RECENT_PROJECT = "最近项目";

    /**
     * Each permission-tip key holds a string equal to its own constant name, so it can be passed
     * unchanged to a lookup by resource name; REJECT, REFUSE and plain variants exist for the
     * read/write, camera and write tips.
     */
    String UNISDK_PIC_EDIT_REJECT_RW_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_RW_PERMISSION_TIPS";
    // 拒绝相机权限提示
    String UNISDK_PIC_EDIT_REJECT_C_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_C_PERMISSION_TIPS";
    // 拒绝读写权限提示
    String UNISDK_PIC_EDIT_REFUSE_RW_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REFUSE_RW_PERMISSION_TIPS";
    // 拒绝相机权限提示
    String UNISDK_PIC_EDIT_REFUSE_C_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REFUSE_C_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_RW_PERMISSION_TIPS = "UNISDK_PIC_EDIT_RW_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_C_PERMISSION_TIPS = "UNISDK_PIC_EDIT_C_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_REJECT_W_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_W_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_REFUSE_W_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REFUSE_W_PERMISSION_TIPS";
    String UNISDK_PIC_EDIT_W_PERMISSION_TIPS = "UNISDK_PIC_EDIT_W_PERMISSION_TIPS";

    /**
     * GIF is kept apart from SINGLE_FRAME_IMAGE, so a check for still images does not match GIFs.
     */
    enum MediaType {
        /**
         * 图片，不包括gif
         */
        SINGLE_FRAME_IMAGE,
        /**
         * gif图片
         */
        GIF,
        /**
         * 视频
         */
        VIDEO
    }
}
