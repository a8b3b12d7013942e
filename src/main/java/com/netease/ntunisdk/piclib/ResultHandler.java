/*
 * Turns the result of the picker activity into the JSON reply for the caller, filling the
 * jsonObject passed in and returning it. The request code must match and the result code must be
 * PicLibActivity.RES_CODE. A matching request with result code 0 becomes a cancel reply instead.
 * Otherwise the "code" extra selects an error, a cancel, an empty success, or a per-item array
 * built from the MediaInfoEntity list in the "result" extra. "result" is 0 for cancel, 1 for
 * success and 2 for failure.
 */
package com.netease.ntunisdk.piclib;

import android.content.Intent;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.OtherUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultHandler {

    private static final String TAG = ResultHandler.class.getSimpleName();

    /**
     * reqCode is the code this caller expects and requestCode the one the finished activity
     * reported. Null comes back when they differ, when jsonObject is null, or when the result code
     * is neither RES_CODE nor 0.
     */
    public static JSONObject handleOnActivityResult(int reqCode, int requestCode, int resultCode, Intent data, JSONObject jsonObject) {

        try {

            UniSdkUtils.d(TAG, "handleOnActivityResult " + reqCode + " " + requestCode);

            if (reqCode != requestCode || PicLibActivity.RES_CODE != resultCode || jsonObject == null) {

                // Result code 0 is the platform's cancelled result, so a matching request the user
                // backed out of still gets a cancel reply with zero counts.
                if (reqCode == requestCode && resultCode == 0 && jsonObject != null) {
                    //cancel;
                    jsonObject.put("result", 0);
                    jsonObject.put("platform", "android");
                    jsonObject.put("allNum", 0);
                    jsonObject.put("imageNum", 0);
                    jsonObject.put("videoNum", 0);
                    jsonObject.put("msg", "cancel");
                    return jsonObject;
                }
                return null;
            }

            int ret = data.getIntExtra("code", 0);
            // -999 reports a failure, using the activity's "error" extra as msg when present. Any
            // other negative code is a cancel. Code 2 is a success with an empty data array and no
            // counts.
            if (ret == -999) {
                jsonObject.put("result", 2);
                jsonObject.put("allNum", 0);
                jsonObject.put("imageNum", 0);
                jsonObject.put("videoNum", 0);
                String err = data.getStringExtra("error");
                if (err != null)
                    jsonObject.put("msg", err);
                jsonObject.put("platform", "android");
                return jsonObject;
            } else if (ret < 0) {
                jsonObject.put("result", 0);
                jsonObject.put("allNum", 0);
                jsonObject.put("imageNum", 0);
                jsonObject.put("videoNum", 0);
                jsonObject.put("platform", "android");
                jsonObject.put("msg", "cancel");
                return jsonObject;
            } else if (ret == 2) {
                jsonObject.put("result", 1);
                jsonObject.put("platform", "android");
                jsonObject.put("data", new JSONArray());
                return jsonObject;
            }

            ArrayList<MediaInfoEntity> list = data.getParcelableArrayListExtra("result");
            if (list != null) {
                int allNum = list.size();
                JSONArray dataToBack = new JSONArray();
                int videoNum = 0;
                for (MediaInfoEntity infoEntity : list) {
                    JSONObject infoToBack = new JSONObject();
                    // complete is true only for the entry whose selectedIndex equals the list
                    // size, e.g. the entry with index 3 in a list of 3.
                    infoToBack.put("complete", infoEntity.selectedIndex == list.size());
                    infoToBack.put("index", infoEntity.selectedIndex);

                    // An entry that was not edited directly and has no uri is reported as a failed
                    // item with code 4. It still stays in data and in allNum.
                    if (!infoEntity.isDirectlyEdited && infoEntity.uri == null) {
                        infoToBack.put("code", 4);
                        infoToBack.put("error", OtherUtils.parseErrorByCode(4));
                        infoToBack.put("success", false);
                    } else {
                        infoToBack.put("code", 0);
                        infoToBack.put("success", true);

                        infoToBack.put("uri", infoEntity.uri);
                        infoToBack.put("path", infoEntity.absolutePath);

                        if ("video".equals(infoEntity.mediaTypeString)) {
                            videoNum += 1;
                            infoToBack.put("type", "video");
                            infoToBack.put("cover", infoEntity.cover);
                            // The duration is divided by 1000 and rounded up, e.g. 2500 becomes
                            // 2.5 and then 3.
                            double duration = infoEntity.duration;
                            duration /= 1000;
                            infoToBack.put("duration", (int) Math.ceil(duration));
                        } else {
                            infoToBack.put("type", "image");
                        }
                    }
                    dataToBack.put(infoToBack);
                }
                jsonObject.put("result", 1);
                jsonObject.put("data", dataToBack);
                jsonObject.put("allNum", allNum);
                // imageNum is allNum minus the successful videos counted in the loop, e.g. 5
                // entries with 2 videos give 3.
                jsonObject.put("imageNum", allNum - videoNum);
                jsonObject.put("videoNum", videoNum);
            } else {
                // A non-negative code other than 2 with no "result" list is reported as a failure,
                // msg "no result".
                jsonObject.put("result", 2);
                jsonObject.put("allNum", 0);
                jsonObject.put("imageNum", 0);
                jsonObject.put("videoNum", 0);
                jsonObject.put("msg", "no result");
            }

            jsonObject.put("platform", "android");
            return jsonObject;
        } catch (Exception e) {
            // On any exception the reply becomes result 2 with the exception message. putOpt
            // leaves msg out when the message is null, and null is returned only if writing this
            // reply fails as well.
            if (UniSdkUtils.isDebug)
                e.printStackTrace();
            UniSdkUtils.d(TAG, "pic edit call back e: " + e.getMessage());
            try {
                jsonObject.put("result", 2);
                jsonObject.putOpt("msg", e.getMessage());
                return jsonObject;
            } catch (Exception e2) {
                if (UniSdkUtils.isDebug)
                    e2.printStackTrace();
                UniSdkUtils.e(TAG, "pic edit call back e2: " + e2.getMessage());
            }
            return null;
        }
    }
}
