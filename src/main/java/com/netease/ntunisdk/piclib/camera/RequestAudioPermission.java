/*
 * Requests RECORD_AUDIO through the SDK's extension call rather than the platform API. It builds a
 * JSON request with the dialog texts and hands it to SdkMgr.ntExtendFunc. Before sending, it saves
 * the SDK's DISABLE_UNISDK_PERMISSION_REFUSE_TIPS property in a static field and sets it to 1.
 * recoverDisableUnisdkPermissionRefuseTips restores that saved value and clears the copy.
 * Separately, a flag in the activity's private preferences records that the audio request should
 * no longer be made.
 */
package com.netease.ntunisdk.piclib.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class RequestAudioPermission {

    private static final String TAG = RequestAudioPermission.class.getSimpleName();

    /**
     * These are SDK property keys. When set, their values replace the default resource texts for
     * the first prompt, the go-to-settings reason and the refusal tip.
     */
    public static final String UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS";
    public static final String UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS";
    public static final String UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS = "UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS";

    public static final String DISABLE_UNISDK_PERMISSION_REFUSE_TIPS = "DISABLE_UNISDK_PERMISSION_REFUSE_TIPS";
    /**
     * This is an Integer so that null can mean nothing has been saved, or the value was already
     * restored.
     */
    public static Integer disableUnisdkPermissionRefuseTips;

    //通过unisdk的权限申请流程申请record_audio权限
    public static boolean requestAudioPermission(Activity activity, int requestCode){
        try {
            // getPropStr falls back to the string resource when the property is absent.
            String propStr = SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_AUDIO_PERMISSION_TIPS, activity.getResources().getString(R.string.picedit_need_permission_of_record_audio));
            // The button texts always come from resources. The refusal tip has no resource
            // default, so it is null unless the property is set.
            requestPermission(activity, requestCode, Manifest.permission.RECORD_AUDIO, activity.getResources().getString(R.string.picedit_camera_ok), activity.getResources().getString(R.string.picedit_camera_cancel),
                    propStr,
                    SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_REJECT_AUDIO_PERMISSION_TIPS, activity.getResources().getString(R.string.picedit_need_permission_of_record_audio_tip)),
                    SdkMgr.getInst().getPropStr(UNISDK_PIC_EDIT_REFUSE_AUDIO_PERMISSION_TIPS, null)
            );
            // true only means the request was handed to the SDK without an exception; it says
            // nothing about whether the permission was granted.
            return true;
        } catch (Exception e){
            UniSdkUtils.e(TAG, "requestAudioPermission -> e: " + e);
        }
        return false;
    }

    /**
     * JSON and SDK exceptions are passed to the caller. requestAudioPermission turns any of them
     * into false.
     */
    public static void requestPermission(Activity activity, int requestCode, String permissionName, String positiveText, String negativeText,
                                         String firstText, String gotoSettingReason, String refuseTip) throws Exception{
        final String REQUEST_PERMISSION = "requestPermission";
        final String CHANNEL = "netease_permission_kit";
        final String CHANNEL_NAME = "pic_edit";


        JSONObject extendFuncJson = new JSONObject();
        extendFuncJson.put("methodId", REQUEST_PERMISSION);
        extendFuncJson.put("channel", CHANNEL);
        extendFuncJson.put("requestChannel", CHANNEL_NAME);
        int realRequestCode = requestCode;
        extendFuncJson.put("requestCode", realRequestCode);
        extendFuncJson.put("permissionName", permissionName);
        extendFuncJson.put("positiveText", positiveText);
        extendFuncJson.put("negativeText", negativeText);
        extendFuncJson.put("firstText", firstText);
        extendFuncJson.put("isCallGame", true);
        extendFuncJson.put("shouldRetry", false);
        extendFuncJson.put("gotoSetting", true);
        extendFuncJson.put("gotoSettingReason", gotoSettingReason);
        extendFuncJson.put("refuseTip", refuseTip);

        //保存原值后临时关闭unisdk的权限拒绝提示
        disableUnisdkPermissionRefuseTips = SdkMgr.getInst().getPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 0);
        // The property is set before ntExtendFunc, so the SDK already sees it when handling this
        // request.
        SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 1);

        SdkMgr.getInst().ntExtendFunc(extendFuncJson.toString(), activity);
    }

    public static final String DISABLE_REQUEST_AUDIO_PERMISSION = "disable_request_audio_permission";
    /**
     * Returns false until disableRequestAudioPermission has stored the flag.
     * Activity.getPreferences uses a file named after the activity's class, so the flag applies
     * only to that activity class.
     */
    public static boolean getAudioPermissionState(Activity activity){
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        return preferences.getBoolean(DISABLE_REQUEST_AUDIO_PERMISSION, false);
    }

    public static void disableRequestAudioPermission(Activity activity){
        try {
            SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(DISABLE_REQUEST_AUDIO_PERMISSION, true);
            // apply writes to disk in the background. The in-memory value is visible at once to
            // later reads through the same preferences.
            edit.apply();
        } catch (Exception e){
            UniSdkUtils.e(TAG, "disableRequestAudioPermission -> e: " + e);
        }
    }

    public static void recoverDisableUnisdkPermissionRefuseTips(){
        try{
            // Without a saved value this is a no-op. After restoring, the saved copy is cleared,
            // so a second call does nothing until another request saves a value.
            if (null != disableUnisdkPermissionRefuseTips){
                SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, disableUnisdkPermissionRefuseTips);
                disableUnisdkPermissionRefuseTips = null;
                UniSdkUtils.d(TAG, "do recoverDisableUnisdkPermissionRefuseTips");
            }
        } catch (Exception e){
            UniSdkUtils.e(TAG, "recoverDisableUnisdkPermissionRefuseTips -> e: " + e);
        }
    }

}
