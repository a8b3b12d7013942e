/*
 * Builds the JSON result of a media pick from a list of MediaInfoEntity: a result flag, counts
 * and, on success, a data array with one object per entry. Result code -999 returns at once with
 * the caller's message. A null list gives a "no result" failure, and any exception gives null.
 * Every non-null result carries platform "android".
 */
package com.netease.ntunisdk.piclib.utils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Media 转换Json帮助类
 */
public class MediaInfoToJson {
    private static final String TAG = "MediaInfoToJson";

    public static JSONObject toJson(ArrayList<MediaInfoEntity> infos, int resultCode, String msg){
        try {
            JSONObject json = new JSONObject();
            // This branch returns early, so it adds platform itself.
            if(resultCode == -999){
                json.put("result", 2);
                json.put("allNum", 0);
                json.put("imageNum", 0);
                json.put("videoNum", 0);
                json.put("msg", msg);
                json.put("platform", "android");
                return json;
            }else if(infos == null){
                json.put("result", 2);
                json.put("allNum", 0);
                json.put("imageNum", 0);
                json.put("videoNum", 0);
                json.put("msg", "no result");
            }else{
                int sum = infos.size();
                int videoNum = 0;
                JSONArray array = new JSONArray();
                for(MediaInfoEntity info : infos){
                    JSONObject jo = new JSONObject();
                    // True only for the entry whose selectedIndex equals the list size, e.g. with
                    // 3 entries the one with index 3.
                    jo.put("complete", info.selectedIndex == infos.size());
                    jo.put("index", info.selectedIndex);

                    // A directly edited entry counts as a success even with a null uri, and
                    // org.json drops a key put with null, so "uri" is then absent.
                    if(info.isDirectlyEdited || info.uri != null){
                        jo.put("code", 0);
                        jo.put("success", true);
                        jo.put("uri", info.uri);
                        jo.put("path", info.absolutePath);
                        // A null mediaTypeString throws here, and the catch makes the whole result
                        // null.
                        if(info.mediaTypeString.equals("video")){
                            videoNum++;
                            jo.put("type", "video");
                            jo.put("cover", info.cover);
                            double time = info.duration;
                            // Milliseconds to whole seconds, rounded up: 1500 gives 2, 3000 gives
                            // 3.
                            jo.put("duration", (int)Math.ceil(time / 1000d));
                        }else{
                            jo.put("type", "image");
                        }
                    }else {
                        // Code 4 is the export-failure text from OtherUtils.parseErrorByCode.
                        jo.put("code", 4);
                        jo.put("error", OtherUtils.parseErrorByCode(4));
                        jo.put("success", false);
                    }

                    array.put(jo);
                }
                // Failed entries count as images, e.g. 3 entries with one successful video and one
                // failed video give videoNum 1 and imageNum 2.
                int imageNum = sum - videoNum;

                json.put("result", 1);

                json.put("data", array);

                json.put("allNum", sum);
                json.put("imageNum", imageNum);
                json.put("videoNum", videoNum);
            }
            json.put("platform", "android");
            return json;
        } catch (Exception e) {
            // Stack trace only in debug builds; the error log is always written.
            if(UniSdkUtils.isDebug){
                e.printStackTrace();
            }
            UniSdkUtils.e(TAG, "toJson -> e: " + e);
            return null;
        }
    }
}
