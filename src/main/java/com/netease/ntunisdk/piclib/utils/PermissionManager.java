/*
 * Chooses the runtime permissions needed to read media or use the camera, based on the device
 * release and the app's target release. Each call returns a new array.
 */
package com.netease.ntunisdk.piclib.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

/**
 * 按系统版本给出读取媒体和拍摄所需的权限
 */
public class PermissionManager {

    /**
     * Android 13 起，且应用以 13 及以上为目标版本时，读取媒体改用按类型的权限
     */
    public static boolean useTiramisuPermissions(Context context) {
        // Both the device and the target must be at Android 13 (API 33) or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }

    public static String[] getMediaPermissions(Context context, ConstLegacy.MediaType type) {
        if (!useTiramisuPermissions(context)) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        if (type == ConstLegacy.MediaType.VIDEO) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else if (type == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        // A null type, or any type other than VIDEO and SINGLE_FRAME_IMAGE, asks for both image
        // and video access.
        return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    }

    public static String[] getCameraPermission() {
        return new String[]{Manifest.permission.CAMERA};
    }
}
