/*
 * Static helpers over the Camera2 CameraManager, both reached through the application context. One
 * lists the camera ids. The other decides from the hardware level whether a camera can run
 * preview, recording and still capture together. Failures are logged and turned into null or
 * false.
 */
package com.netease.ntunisdk.piclib.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;

public class CheckCameraAbility {

    private static final String TAG = CheckCameraAbility.class.getSimpleName();

    /**
     * Returns null when CameraAccessException is thrown, so callers must handle null. Other
     * exceptions are not caught here.
     */
    public static String[] getCameraIdList(Context context){
        String[] cameraIdList = null;
        try {
            CameraManager cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            cameraIdList = cameraManager.getCameraIdList();
            UniSdkUtils.d(TAG, "getCameraIdList -> cameraIdList: " + Arrays.toString(cameraIdList));
        } catch (CameraAccessException e) {
            UniSdkUtils.e(TAG, "getCameraIdList -> " + e);
        }
        return cameraIdList;
    }

    /**
     * 根据硬件支持级别检测同一个cameraId的设备是否支持同时使用预览、录像和拍照
     * @param context 传入页面的上下文
     * @param cameraId 要检测的摄像头id
     * @return true表示支持、false表示不支持
     */
    public static boolean checkPictureVideoCombinationAbility(Context context, String cameraId){
        try {
            CameraManager cameraManager = (CameraManager) context.getApplicationContext().getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            //获取硬件支持级别
            int deviceLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
            UniSdkUtils.d(TAG, "checkPictureVideoCombinationAbility -> deviceLevel: " + deviceLevel);
            // EXTERNAL has the value 4. The check must come before the >= 3 test, or external
            // cameras would pass as LEVEL_3 (value 3) or higher.
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY){
                return false;
            } else if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL){
                //排除外置设备
                return false;
            }
            //FULL、LIMITED、3以及之后的级别视为支持
            if (deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                    || deviceLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
                    || deviceLevel >= 3){
                return true;
            }
        } catch (Exception e){
            UniSdkUtils.e(TAG, "checkPictureVideoCombinationAbility -> " + e);
        }
        // Any level not matched above, or any exception, ends here as not supported.
        return false;
    }

}
