/*
 * Packs a permission prompt into a JSON command for the SDK's extended-function channel, and
 * separately reads the JSON reply. requestPermission fills fixed routing keys, the caller's texts
 * and any extra key/value pairs, then passes the string to SdkMgr.ntExtendFunc, with or without
 * the activity. handleRequestResult reads respCode and the comma-separated result codes, and
 * reports success only when every code is a grant.
 */
package com.netease.ntunisdk.piclib.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class PermissionRequest {
    private static final String TAG = "PermissionRequest";
    public static final String REQUEST_CODE = "requestCode";

    /**
     * 权限请求入口
     *
     * @param activity 上下文
     * @param requestCode 请求码
     * @param permission 权限字段集合
     *
     * @param positiveText 正向按钮文字
     * @param negativeText 否定按钮文字
     * @param firstText 决策阶段文字
     * @param gotoSettingReason 去设置阶段文字
     * @param refuseTip 拒绝提示文字
     *
     * @param extra 额外参数
     *
     * @throws Exception 异常
     */
    public static void requestPermission(Activity activity, int requestCode, String[] permission,
                                         String positiveText, String negativeText, String firstText,
                                         String gotoSettingReason, String refuseTip,
                                         Object... extra) throws Exception {
        JSONObject paramsDic = new JSONObject();
        paramsDic.put("methodId", "requestPermission");
        paramsDic.put("channel", "netease_permission_kit");
        paramsDic.put("requestChannel", "pic_edit");

        paramsDic.put(REQUEST_CODE, requestCode);

        // Joins the permission names with commas and no spaces, so {"a","b"} becomes "a,b"; an
        // empty array yields an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < permission.length; i++) {
            if (i == 0) {
                sb.append(permission[i]);
            } else {
                sb.append(",").append(permission[i]);
            }
        }
        paramsDic.put("permissionName", sb.toString());
        paramsDic.put("positiveText", positiveText);
        paramsDic.put("negativeText", negativeText);
        paramsDic.put("firstText", firstText);
        paramsDic.put("isCallGame", true);

        paramsDic.put("shouldRetry", false);
        paramsDic.put("gotoSetting", true);
        paramsDic.put("gotoSettingReason", gotoSettingReason);
        paramsDic.put("refuseTip", refuseTip);

        // Extra arguments are read as alternating key and value, so ("k1", 1, "k2", "v") adds k1=1
        // and k2=v. An odd count is ignored entirely, and a key equal to a fixed one overwrites it
        // because it is put later.
        if (extra.length > 0) {
            if (extra.length % 2 == 0) {
                for (int i = 0; i < extra.length; i += 2) {
                    paramsDic.put((String) extra[i], extra[i + 1]);
                }
            }
        }

        if (activity == null) {
            SdkMgr.getInst().ntExtendFunc(paramsDic.toString());
        } else {
            UniSdkUtils.d(TAG, "requestPermission -> base activity: " + activity);
            SdkMgr.getInst().ntExtendFunc(paramsDic.toString(), activity);
        }
    }

    /**
     * 权限请求结果判定
     *
     * @param jsonObject 请求结果
     * @return true 申请成功 false 申请失败
     */
    public static boolean handleRequestResult(JSONObject jsonObject) {
        String resultStr = jsonObject.optString("result");
        // A missing respCode defaults to -1, which falls through to false.
        int respCode = jsonObject.optInt("respCode", -1);

        if (respCode == 0) {
            if (!TextUtils.isEmpty(resultStr)) {
                // Each entry must parse as an int equal to PERMISSION_GRANTED: with respCode 0,
                // "0,0" returns true and "0,-1" returns false at the second entry. A result made
                // only of commas splits to an empty array and also returns false.
                String[] results = resultStr.split(",");
                if (results.length > 0) {
                    for (String result : results) {
                        if (Integer.parseInt(result) != PackageManager.PERMISSION_GRANTED) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
