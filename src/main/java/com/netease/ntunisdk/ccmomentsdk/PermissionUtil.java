/*
 * Asks the user for Android runtime permissions through a separate permission kit and reads the
 * answer back. checkPermission tests grants directly. The two requestPermission overloads build
 * the same JSON request, with comma-joined permission names and dialog texts where game properties
 * override string resources. The channel overload sends it through SdkMgr.ntExtendFunc and embeds
 * the caller's input, so the response can be matched with checkRequestCode, unwrapped with
 * getOriJsonInput and judged with handleRequestResult. The Activity overload sends it through
 * ModulesManager and reports to a RequestPermissionResult. When the microphone is optional, both
 * save the current DISABLE_UNISDK_PERMISSION_REFUSE_TIPS value and then set it to 1.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.ntunisdk.modules.api.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtil {

    private static final String TAG = PermissionUtil.class.getSimpleName();

    public static final String jsonFromCcMoment = "jsonFromCcMoment";
    /**
     * Request code carried in the request and compared by checkRequestCode. The modulo keeps it in
     * 0..65534; here 635658054 % 65535 = 34089.
     */
    public static final int CODE_REQ = Math.abs(-635658054) % 65535;

    public static final String UNISDK_CCMT_PERMISSION_TIPS = "UNISDK_CCMT_PERMISSION_TIPS";
    public static final String UNISDK_CCMT_GO_TO_SETTING_TIPS = "UNISDK_CCMT_GO_TO_SETTING_TIPS";
    public static final String UNISDK_CCMT_REFUSE_TIPS = "UNISDK_CCMT_REFUSE_TIPS";
    public static final String DISABLE_UNISDK_PERMISSION_REFUSE_TIPS = "DISABLE_UNISDK_PERMISSION_REFUSE_TIPS";

    /**
     * Property value saved by the channel overload of requestPermission before it forces the
     * property to 1. It is reset to null on each such call, so null means the last request did not
     * override the property.
     */
    public static Integer disableUnisdkPermissionRefuseTips;

    /**
     * 判断是否有指定权限
     */
    public static boolean checkPermission(Context context, String... array) {
        // Starts true, so an empty permission list, or a device below API 23 where permissions are
        // granted at install, reports granted.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : array) {
                result = context.checkSelfPermission(permission)
                        == PackageManager.PERMISSION_GRANTED;
                // Stops at the first denied permission, so the result is false if any one is
                // missing.
                if (!result) {
                    break;
                }
            }
        }
        return result;
    }

    public static void requestPermission(String channel, Context context, JSONObject jsonInput,
                                         boolean micAudioIsNecessary, String... array) throws Exception {
        CmLog.d(TAG, "requestPermission", "micAudioIsNecessary: ", micAudioIsNecessary);
        // Clears the value saved by an earlier request, so a request that leaves the property
        // alone does not carry an old value forward.
        disableUnisdkPermissionRefuseTips = null;
        // Writes the flag into the caller's own jsonInput, which is later embedded in the request
        // and comes back with the response.
        jsonInput.put("micAudioIsNecessary", micAudioIsNecessary);
        JSONObject jsonReq = new JSONObject();
        jsonReq.put("methodId", "requestPermission");
        jsonReq.put("channel", "netease_permission_kit");
        jsonReq.put("requestChannel", channel);
        jsonReq.put("requestCode", CODE_REQ);
        // Joins the names with commas and no spaces, e.g. {"A","B"} becomes "A,B"; an empty array
        // gives "".
        StringBuilder sbName = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                sbName.append(array[0]);
            } else {
                sbName.append(",").append(array[i]);
            }
        }
        Resources resources = context.getResources();
        // Each text takes the game property when it is set, otherwise the bundled string resource.
        String tips = SdkMgr.getInst()
                .getPropStr(UNISDK_CCMT_PERMISSION_TIPS,
                        resources.getString(R.string.unisdk_ccmt_permission_tips));
        String ok = resources.getString(android.R.string.ok);
        String cancel = resources.getString(android.R.string.cancel);
        String setting = SdkMgr.getInst()
                .getPropStr(UNISDK_CCMT_GO_TO_SETTING_TIPS,
                        resources.getString(R.string.unisdk_ccmt_permission_to_setting_ression));
        String refuseTip = SdkMgr.getInst().getPropStr(UNISDK_CCMT_REFUSE_TIPS,
                resources.getString(R.string.unisdk_ccmt_permission_refuse_tip));
        jsonReq.put("permissionName", sbName.toString());
        jsonReq.put("positiveText", ok);
        jsonReq.put("negativeText", cancel);
        jsonReq.put("firstText", tips);
        jsonReq.put("isCallGame", true);
        jsonReq.put("shouldRetry", false);
        jsonReq.put("gotoSetting", true);
        jsonReq.put("gotoSettingReason", setting);
        jsonReq.put("refuseTip", refuseTip);
        // Embedding the input lets the response handler recover it with getOriJsonInput.
        jsonReq.put(jsonFromCcMoment, jsonInput);
        // When the microphone is optional, the previous property value is saved first and then the
        // property is forced to 1. Both happen before ntExtendFunc, so the permission kit sees the
        // new value.
        if (!micAudioIsNecessary) {
            disableUnisdkPermissionRefuseTips =
                    SdkMgr.getInst().getPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 0);
            SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 1);
        }
        SdkMgr.getInst().ntExtendFunc(jsonReq.toString());
    }

    /**
     * Throws JSONException when the response carries no embedded input object, e.g. one not
     * produced by this class.
     */
    public static JSONObject getOriJsonInput(JSONObject jsonFromRespCallback) throws JSONException {
        return jsonFromRespCallback.getJSONObject(jsonFromCcMoment);
    }

    public static boolean checkRequestCode(JSONObject jsonObject) {
        // A missing requestCode reads as 0, which never equals CODE_REQ, so responses to other
        // requests are rejected.
        return jsonObject.optInt("requestCode") == CODE_REQ;
    }

    public static boolean handleRequestResult(JSONObject jsonObject) {
        String result = jsonObject.optString("result");
        // Granted only when respCode is 0 and result is non-empty. A missing respCode defaults to
        // -1 and fails.
        if (jsonObject.optInt("respCode", -1) == 0
                && !TextUtils.isEmpty(result)) {
            String[] resultArray = result.split(",");
            // A result of "," splits to an empty array and so reports false.
            if (resultArray.length > 0) {
                for (String mResult : resultArray) {
                    // Every comma-separated code must parse to 0, e.g. "0,0" gives true and "0,-1"
                    // gives false. A piece that is not an integer makes Integer.parseInt throw out
                    // of this method.
                    if (Integer.parseInt(mResult) != 0) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the outcome of the Activity overload of requestPermission. jsonOriInput is the same
     * jsonInput object that was passed in.
     */
    public interface RequestPermissionResult {
        /**
         * @param jsonOriInput        原始入参的json
         * @param grantPermissionResult 是否授予权限
         * @param micAudioIsNecessary 是否公频语音必须
         */
        void onPermissionResult(JSONObject jsonOriInput, boolean grantPermissionResult, boolean micAudioIsNecessary);
    }

    /**
     * Sends the same request as the channel overload but with isCallGame false, to the
     * "permission" module of ModulesManager. The answer goes to resultCall instead of through the
     * game's extend-function callback; resultCall may be null.
     */
    public static void requestPermission(Activity mActivity, JSONObject jsonInput, boolean micAudioIsNecessary,
                                         RequestPermissionResult resultCall, String... array) throws Exception {
        CmLog.d(TAG, "requestPermission", "micAudioIsNecessary: ", micAudioIsNecessary);
        JSONObject jsonReq = new JSONObject();
        jsonReq.put("methodId", "requestPermission");
        StringBuilder sbName = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                sbName.append(array[0]);
            } else {
                sbName.append(",").append(array[i]);
            }
        }
        Resources resources = mActivity.getResources();
        String tips = SdkMgr.getInst()
                .getPropStr(UNISDK_CCMT_PERMISSION_TIPS,
                        resources.getString(R.string.unisdk_ccmt_permission_tips));
        String ok = resources.getString(android.R.string.ok);
        String cancel = resources.getString(android.R.string.cancel);
        String setting = SdkMgr.getInst()
                .getPropStr(UNISDK_CCMT_GO_TO_SETTING_TIPS,
                        resources.getString(R.string.unisdk_ccmt_permission_to_setting_ression));
        String refuseTip = SdkMgr.getInst().getPropStr(UNISDK_CCMT_REFUSE_TIPS,
                resources.getString(R.string.unisdk_ccmt_permission_refuse_tip));
        jsonReq.put("permissionName", sbName.toString());
        jsonReq.put("positiveText", ok);
        jsonReq.put("negativeText", cancel);
        jsonReq.put("firstText", tips);
        jsonReq.put("isCallGame", false);
        jsonReq.put("shouldRetry", false);
        jsonReq.put("gotoSetting", true);
        jsonReq.put("gotoSettingReason", setting);
        jsonReq.put("refuseTip", refuseTip);
        // Reads the current property before any change, so the callback can put it back whatever
        // the outcome.
        int oldDisableUnisdkPermissionRefuseTips =
                SdkMgr.getInst().getPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 0);
        ModulesCallback callback = new ModulesCallback() {
            @Override
            public void extendFuncCallback(String channel, String methodId, String result) {
                try {
                    // Restores the saved value first, even when micAudioIsNecessary was true and
                    // nothing changed. A failure here is ignored so the result is still reported.
                    SdkMgr.getInst()
                            .setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS,
                                    oldDisableUnisdkPermissionRefuseTips);
                } catch (Exception e) {
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // respCode is not consulted here; a missing or empty result fails the pattern
                    // and reports denial.
                    String result2 = jsonObject.optString("result");
                    if (resultCall != null) {
                        // Granted only if every comma-separated code in the result string is "0".
                        resultCall.onPermissionResult(jsonInput, result2.matches("0(,0)*"), micAudioIsNecessary);
                    }
                } catch (Exception e) {
                    // A response that is not JSON, or a callback that throws, is reported as
                    // denied. If that second report throws too, it is dropped.
                    try {
                        if (resultCall != null) {
                            resultCall.onPermissionResult(jsonInput, false, micAudioIsNecessary);
                        }
                    } catch (Exception e1) {
                    }
                    CmLog.e2(TAG, "requestPermission", e);
                }
            }
        };
        String channel = "cc_moment";
        String moduleId = "permission";
        // The callback is registered before the request is sent, so a reply that arrives at once
        // still finds it.
        ModulesManager.getInst().addModuleCallback(channel, moduleId, callback);
        // The property is forced to 1 only after its old value was captured above.
        if (!micAudioIsNecessary) {
            SdkMgr.getInst().setPropInt(DISABLE_UNISDK_PERMISSION_REFUSE_TIPS, 1);
        }
        ModulesManager.getInst().extendFunc(channel, moduleId, jsonReq.toString(), mActivity);
    }

}
