/*
 * Decides whether an "openAlbum" request from a JSON extend-function call should go to
 * PhotoPickerActivity, and launches it if so. checkExtendFuncJson reads methodId, usePhotoPicker
 * and type from the JSON. Unless usePhotoPicker forces the picker, it asks
 * checkPermissionInManifest whether the manifest declares the permission that type needs, and
 * opens the picker only when it does not. The manifest scan is cached in three static flags shared
 * by all calls.
 */
package com.netease.ntunisdk.piclib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.utils.PermissionManager;

import org.json.JSONObject;

public class PhotoPickerChecker {

    private static final String TAG = PhotoPickerChecker.class.getSimpleName();

    /**
     * Cached results of the manifest scan. Null means the manifest has not been read yet, and the
     * scan runs again while any of the three is still null.
     */
    private static Boolean hasReadMediaImages = null;
    private static Boolean hasReadMediaVideo = null;
    private static Boolean hasReadExternalStorage = null;

    /**
     * Returns true only when it has launched the picker, so the caller can treat the request as
     * handled. False covers other methodIds, a manifest that already declares the needed
     * permission, and any exception.
     */
    public static boolean checkExtendFuncJson(Context context, JSONObject jsonData, int requestCode, Object... params) {
        try {
            String methodId = jsonData.optString("methodId");

            if (!"openAlbum".equals(methodId))
                return false;

            boolean usePhotoPicker = jsonData.optBoolean("usePhotoPicker", false);
            if (usePhotoPicker) {
                toPhotoPicker(context, requestCode, jsonData, params);
                return true;
            }

            String type = jsonData.optString("type");
            // The picker is chosen when the manifest lacks the permission. For example, type
            // "video" on a device where useTiramisuPermissions is true, with only
            // READ_MEDIA_IMAGES declared, gives false here, so the picker opens.
            boolean permissionFlag = checkPermissionInManifest(context, type);
            UniSdkUtils.d(TAG, "checkExtendFuncJson -> hasPermissionInManifest: " + permissionFlag);
            if (!permissionFlag) {
                toPhotoPicker(context, requestCode, jsonData, params);
                return true;
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug)
                e.printStackTrace();

            UniSdkUtils.e(TAG, "checkExtendFuncJson -> e: " + e);
        }
        return false;
    }

    /**
     * The same jsonData reaches the picker either way: as the fragment argument through
     * NoMyCtxFragmentManager, or as the "json" string extra. When params has no Activity first,
     * the context itself must be an Activity to start it for a result.
     */
    private static void toPhotoPicker(Context context, int requestCode, JSONObject jsonData, Object... params) {

        if (params != null && params.length > 0) {
            Object res = params[0];
            if (res instanceof Activity) {
                Activity activity = (Activity) res;
                NoMyCtxFragmentManager.add(activity, requestCode, PhotoPickerActivity.class.getName(), jsonData);
                return;
            }
        }
        Intent intent = new Intent(context, PhotoPickerActivity.class);
        intent.putExtra("json", jsonData.toString());
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static boolean checkPermissionInManifest(Context context, String type) {
        if (hasReadMediaImages == null || hasReadMediaVideo == null || hasReadExternalStorage == null) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), PackageManager.GET_PERMISSIONS
                );
                String[] permissions = packageInfo.requestedPermissions;
                boolean permission1 = false;
                boolean permission2 = false;
                boolean permission3 = false;
                if (permissions != null) {
                    for (String str : permissions) {
                        if (Manifest.permission.READ_MEDIA_IMAGES.equals(str))
                            permission1 = true;
                        else if (Manifest.permission.READ_MEDIA_VIDEO.equals(str))
                            permission2 = true;
                        else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(str))
                            permission3 = true;
                    }
                }
                hasReadMediaImages = permission1;
                hasReadMediaVideo = permission2;
                hasReadExternalStorage = permission3;
                UniSdkUtils.d(TAG, "checkPermissionInManifest -> hasReadMediaImages: " + hasReadMediaImages);
                UniSdkUtils.d(TAG, "checkPermissionInManifest -> hasReadMediaVideo: " + hasReadMediaVideo);
                UniSdkUtils.d(TAG, "checkPermissionInManifest -> hasReadExternalStorage: " + hasReadExternalStorage);
            } catch (Exception e) {
                if (UniSdkUtils.isDebug)
                    e.printStackTrace();

                UniSdkUtils.e(TAG, "checkPermissionInManifest -> e: " + e);
            }
        }

        // Which cached flag decides depends on the device: the READ_MEDIA_* flags when
        // useTiramisuPermissions is true, READ_EXTERNAL_STORAGE otherwise.
        boolean ifTiramisu = PermissionManager.useTiramisuPermissions(context);

        if ("image".equals(type)) {
            return ifTiramisu ? hasReadMediaImages : hasReadExternalStorage;
        } else if ("video".equals(type)) {
            return ifTiramisu ? hasReadMediaVideo : hasReadExternalStorage;
        } else {
            // Any type other than "image" or "video", including an empty one, needs both media
            // permissions under the newer model.
            return ifTiramisu ? hasReadMediaImages && hasReadMediaVideo : hasReadExternalStorage;
        }
    }
}
