/*
 * Validates the JSON arguments of each media operation and turns them into ParamEntity holders.
 * Every method runs its checks in a fixed order and stops at the first failure. It reports only
 * that field through injectParamError (directly, or via FileChecker and ParamCheckInjector) and
 * returns null. A non-null result means every check passed. Output checks may create parent
 * directories as a side effect.
 */
package com.netease.ntunisdk.ccmomentsdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamChecker {
    private final static String TAG = "FileChecker";

    /**
     * Anything that is not an Integer, null included, is invalid. The bounds are inclusive, so
     * with 0..2 the values 0, 1 and 2 pass.
     */
    private static boolean isIntValueInvalid(Object object, int min, int max) {
        if (!(object instanceof Integer)) return true;
        int value = (int) object;
        return value < min || value > max;
    }

    private static boolean isFloatValueInvalid(Object object, float min, float max) {
        if (!(object instanceof Float)) return true;
        float value = (float) object;
        return value < min || value > max;
    }

    /**
     * This helper has the opposite sense to the one above: true means valid. Null or a non-Double
     * value fails, and the bounds are inclusive.
     */
    private static boolean checkDoubleValue(Object object, double min, double max) {
        if (!(object instanceof Double)) return false;
        double value = (double) object;
        return value >= min && value <= max;
    }

    public static ParamEntity.TrimVideoParam checkTrimVideoParam(JSONObject js, UniCallbackInfo uniCbInfo) {
        // A missing or non-string value becomes null, which FileChecker then rejects as empty. The
        // input is checked before the output, so when both are bad only fileInput is reported.
        String fileInput = ClassChecker.checkStringType(js, "fileInput");
        String fileOutput = ClassChecker.checkStringType(js, "fileOutput");
        if (FileChecker.isFileInvalid(fileInput, "fileInput", uniCbInfo)) return null;
        if (FileChecker.isParentDirInvalid(fileOutput, "fileOutput", uniCbInfo)) return null;

        Integer start = ClassChecker.checkIntegerType(js, "start");
        if (start == null || start < 0) {
            UniCallbackUtil.injectParamError(uniCbInfo, "start");
            return null;
        }
        Integer end = ClassChecker.checkIntegerType(js, "end");
        // end must be strictly greater than start, so equal values are rejected.
        if (end == null || end <= start) {
            UniCallbackUtil.injectParamError(uniCbInfo, "end");
            return null;
        }

        ParamEntity.TrimVideoParam param = new ParamEntity.TrimVideoParam();
        param.fileInputPath = fileInput;
        param.fileOutputPath = fileOutput;
        // Integer division by 1000 truncates: a start of 1500 and an end of 4200 become 1 and 4.
        param.start = start / 1000;
        param.end = end / 1000;

        return param;
    }

    public static ParamEntity.MergeVideoParam checkMergeVideoParam(JSONObject object, UniCallbackInfo uniCbInfo) throws JSONException {
        // A missing key, a non-array value and an empty array are all reported as fileInputs.
        JSONArray fileInputsJs = ClassChecker.checkJSONArrayType(object, "fileInputs");
        if (fileInputsJs == null || fileInputsJs.length() == 0) {
            UniCallbackUtil.injectParamError(uniCbInfo, "fileInputs");
            return null;
        }

        ArrayList<String> fileInputs = new ArrayList<>(fileInputsJs.length());
        // Paths are added in the array's order, and that order is kept in the result.
        for (int i = 0; i < fileInputsJs.length(); i++) {
            String file = fileInputsJs.optString(i);
            if (FileChecker.isFileInvalid(file, "fileInputs", uniCbInfo)) {//如果其中一个文件不合法直接放弃处理
                return null;
            }
            fileInputs.add(file);
        }

        String fileOutput = ClassChecker.checkStringType(object, "fileOutput");
        if (FileChecker.isParentDirInvalid(fileOutput, "fileOutput", uniCbInfo)) {
            return null;
        }

        // A missing flag falls back to 0. A non-integer flag comes back null and then fails the
        // range check below.
        Integer flag = ClassChecker.checkIntegerType(object, "flag", 0);
        if (isIntValueInvalid(flag, 0, 2)) {//取值范围 0-2
            UniCallbackUtil.injectParamError(uniCbInfo, "flag");
            return null;
        }


        ParamEntity.MergeVideoParam param = new ParamEntity.MergeVideoParam();
        param.fileInputs = fileInputs;
        param.fileOutputPath = fileOutput;
        param.flag = flag;

        return param;
    }

    public static ParamEntity.MergeVideoWithAudioParam checkMergeVideoWithAudioParam(JSONObject jsonObject, UniCallbackInfo uniCbInfo) throws JSONException {
        String videoInputFile = ClassChecker.checkStringType(jsonObject, "videoInput");
        if (FileChecker.isFileInvalid(videoInputFile, "videoInput", uniCbInfo)) {//视频文件不存在直接回调
            // Besides the callback error, a message is written into the request object itself,
            // which the caller still holds.
            jsonObject.put("msg", "input files not exist");
            return null;
        }
        String audioInputFile = ClassChecker.checkStringType(jsonObject, "audioInput");
        if (FileChecker.isFileInvalid(audioInputFile, "audioInput", uniCbInfo)) {//音频文件不存在直接回调
            jsonObject.put("msg", "input files not exist");
            return null;
        }
        String fileOutput = ClassChecker.checkStringType(jsonObject, "fileOutput");
        if (FileChecker.isParentDirInvalid(fileOutput, "fileOutput", uniCbInfo)) {
            return null;
        }
        ParamEntity.MergeVideoWithAudioParam param = new ParamEntity.MergeVideoWithAudioParam();
        param.videoInputPath = videoInputFile;
        param.audioInputPath = audioInputFile;
        param.fileOutputPath = fileOutput;
        return param;
    }

    public static ParamEntity.MixAudioParam checkMixAudioParam(JSONObject js, UniCallbackInfo uniCbInfo) {
        // The nested object goes through ParamCheckInjector, so a missing "param" is reported
        // under that name.
        JSONObject param = ParamCheckInjector.checkJSONObjectType(js, "param", uniCbInfo);
        if (param == null) return null;
        if (FileChecker.isFileInvalid(ClassChecker.checkStringType(param, "video_path"), "video_path", uniCbInfo)) return null;
        if (FileChecker.isFileInvalid(ClassChecker.checkStringType(param, "audio_path"), "audio_path", uniCbInfo)) return null;
        if (FileChecker.isParentDirInvalid(ClassChecker.checkStringType(param, "save_path"), "save_path", uniCbInfo)) return null;
        // start_time and end_time are read as Long, so plain integer JSON values pass after
        // widening. end_time must exceed start_time strictly.
        Long startTime = ClassChecker.checkLongType(param, "start_time");
        if (startTime == null || startTime < 0) {
            UniCallbackUtil.injectParamError(uniCbInfo, "start_time");
            return null;
        }
        Long endTime = ClassChecker.checkLongType(param, "end_time");
        if (endTime == null || endTime <= startTime) {
            UniCallbackUtil.injectParamError(uniCbInfo, "end_time");
            return null;
        }
        // loop and is_volume_ratio must each be 0 or 1.
        if (isIntValueInvalid(ClassChecker.checkIntegerType(param, "loop"), 0, 1)) {
            UniCallbackUtil.injectParamError(uniCbInfo, "loop");
            return null;
        }
        if (isIntValueInvalid(ClassChecker.checkIntegerType(param, "is_volume_ratio"), 0, 1)) {
            UniCallbackUtil.injectParamError(uniCbInfo, "is_volume_ratio");
            return null;
        }
        // Each ratio must lie in 0.0..2.0 inclusive. An integer such as 1 passes as 1.0, while a
        // string or a missing key fails.
        if (!checkDoubleValue(ClassChecker.checkDoubleType(param, "video_volume_ratio"), 0, 2.0)) {
            UniCallbackUtil.injectParamError(uniCbInfo, "video_volume_ratio");
            return null;
        }
        if (!checkDoubleValue(ClassChecker.checkDoubleType(param, "audio_volume_ratio"), 0, 2.0)) {
            UniCallbackUtil.injectParamError(uniCbInfo, "audio_volume_ratio");
            return null;
        }

        // Only the nested object is kept, by reference, and later readers take the values from it.
        ParamEntity.MixAudioParam result = new ParamEntity.MixAudioParam();
        result.jsonParam = param;
        return result;
    }

    public static ParamEntity.CreateVideoCoverParam checkCreateVideoCoverParam(JSONObject jsonObject, UniCallbackInfo uniCbInfo) throws Exception {
        // A nested "param" object is used when present; otherwise the request itself is checked.
        // In either case the renames below change an object the caller holds.
        JSONObject param = ClassChecker.checkJSONObjectType(jsonObject, "param");
        if (param == null) param = jsonObject;
        if (param.has("videoPath")) {
            // remove returns the old value, and putOpt stores it under the snake_case key,
            // replacing any existing video_path.
            param.putOpt("video_path", param.remove("videoPath"));
        }
        if (FileChecker.isFileInvalid(ClassChecker.checkStringType(param, "video_path"), "video_path", uniCbInfo))
            return null;
        if (param.has("imagePath")) {
            param.putOpt("image_path", param.remove("imagePath"));
        }
        if (FileChecker.isParentDirInvalid(ClassChecker.checkStringType(param, "image_path"), "image_path", uniCbInfo))
            return null;
        // scale and mode sit beside the paths, where the cover maker reads them. scale may be an
        // integer or a decimal.
        if (ParamCheckInjector.checkFloatType(param, "scale", uniCbInfo) == null) return null;
        if (ParamCheckInjector.checkIntegerType(param, "mode", uniCbInfo) == null) return null;

        ParamEntity.CreateVideoCoverParam result = new ParamEntity.CreateVideoCoverParam();
        result.jsonParam = param;
        return result;
    }

    public static ParamEntity.TranscodeVideoParam checkTranscodeVideoParam(JSONObject jsonObject, UniCallbackInfo uniCbInfo) {
        // A missing value or a non-object value under this key is reported under the key's own
        // name.
        JSONObject param = ParamCheckInjector.checkJSONObjectType(jsonObject, "transcode_by_reference_video", uniCbInfo);
        if (param == null) return null;
        if (FileChecker.isFileInvalid(ClassChecker.checkStringType(param, "ref_file"), "ref_file", uniCbInfo))
            return null;
        JSONArray inFiles = ClassChecker.checkJSONArrayType(param, "in_files");
        if (inFiles == null || inFiles.length() == 0) {
            UniCallbackUtil.injectParamError(uniCbInfo, "in_files");
            return null;
        }
        for (int i = 0; i < inFiles.length(); i++) {
            // Each input is checked in array order, and the first invalid one is reported as
            // in_files.
            if (FileChecker.isFileInvalid(inFiles.optString(i), "in_files", uniCbInfo)) return null;
        }
        JSONArray outFiles = ClassChecker.checkJSONArrayType(param, "out_files");
        if (outFiles == null || outFiles.length() == 0) {
            UniCallbackUtil.injectParamError(uniCbInfo, "out_files");
            return null;
        }
        for (int i = 0; i < outFiles.length(); i++) {
            // Output entries only need a usable parent directory; the files themselves need not
            // exist yet.
            if (FileChecker.isParentDirInvalid(outFiles.optString(i), "out_files", uniCbInfo)) return null;
        }
        // log_level is required and must lie in 0..4 inclusive.
        if (isIntValueInvalid(ClassChecker.checkIntegerType(param, "log_level"), 0, 4)) {
            UniCallbackUtil.injectParamError(uniCbInfo, "log_level");
            return null;
        }

        ParamEntity.TranscodeVideoParam result = new ParamEntity.TranscodeVideoParam();
        // need_progress wins when present. Otherwise needProgress is used, and the result is false
        // when neither key is there. For example, {"needProgress":true} gives true.
        result.needTranscodeProgress = jsonObject.optBoolean("need_progress", jsonObject.optBoolean("needProgress"));

        return result;
    }

}
