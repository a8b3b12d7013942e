/*
 * Connects a JSON-driven extension-call interface to a CCRecord game recorder. extendFunc sends
 * each methodId string to a handler. The handler checks fields of the incoming JSON, calls the
 * recorder, and writes a "result" or a response code back into that JSON or into the
 * UniCallbackInfo. The recorder and the RGBA buffer are static, so every instance and the static
 * push entry points share them. ccGameRecordInit must run before the other recorder calls, or
 * those calls report respCode 3. Starting capture may first pass through a microphone permission
 * request or a media projection request, and its reply is always sent later through
 * extendFuncCall. Recorder events that arrive through JsonCallback are forwarded the same way.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.HardwareBuffer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.os.Build;

import com.netease.cc.CCRecord;
import com.netease.cc.Constants;
import com.netease.cc.ICCRecord;
import com.netease.cc.RecordConfig;
import com.netease.cc.ccvkimage.CCHBuffer;
import com.netease.cc.ccvkimage.CCVkImage;
import com.netease.cc.mediaprojection.MediaProjectionUtils;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Implements both the recorder callback and the permission-result callback, so one object receives
 * recorder events and can resume a capture start that was waiting on the microphone permission.
 */
public class UniCcMomentImplV2 implements ICCRecord.CCGameRecordCallback, PermissionUtil.RequestPermissionResult {
    private static final String TAG = "UniCcMomentImplV2";

    /**
     * Shared by every instance and by the static push methods. It is set by ccGameRecordInit and
     * cleared by ccGameRecordUnInit and exit.
     */
    private static CCRecord ccRecord;
    /**
     * Created only when capture starts with a jsonRGBA object. While it is null, ccPushRGBA
     * reports respCode 3 and pushGameRGBAData returns -1001.
     */
    private static CCHBuffer cchBuffer;
    /**
     * Created when capture starts with a jsonVkImage object. It is released and cleared under
     * ccVkImageLock in releaseCCVkImage.
     */
    private CCVkImage ccVkImage;
    private final Object ccVkImageLock = new Object();

    private final SdkBase sdkInst;
    private final Activity activity;

    public UniCcMomentImplV2(SdkBase sdkBase, Activity activity) {
        this.sdkInst = sdkBase;
        this.activity = activity;
    }

    /**
     * Sends a finished JSON reply to the SDK. Every asynchronous reply in this class goes out
     * through here.
     */
    public void extendFuncCall(String json) {
        sdkInst.extendFuncCall(json);
    }

    /**
     * Returns false only for an unknown methodId, so the caller can try another handler. A known
     * id returns true even when the handler reports a failure through uniCallbackInfo. The objects
     * array carries raw payloads (byte arrays, textures, Method holders) to the handlers that read
     * it.
     */
    public boolean extendFunc(JSONObject jsonParam, String methodId, UniCallbackInfo uniCallbackInfo, Object... objects) throws Exception {
        boolean ret = true;
        switch (methodId) {
            case "ccGameRecordInit":
                ccGameRecordInit(jsonParam, uniCallbackInfo);
                break;
            case "ccGameRecordStartCapture":
                // Passes hasPermission false so that, when the microphone is selected, the
                // RECORD_AUDIO permission is checked before capture starts.
                ccGameRecordStartCapture(jsonParam, uniCallbackInfo, false, objects);
                break;
            case "pushGameVoiceData":
                pushGameVoiceData(jsonParam, uniCallbackInfo, objects);
                break;
            case "pushGameVoiceDataEfficiently":
                pushGameVoiceDataEfficiently(uniCallbackInfo, objects);
                break;
            case "ccGameRecordStartRecord":
                ccGameRecordStartRecord(jsonParam, uniCallbackInfo);
                break;
            case "ccGameRecordStop":
                ccGameRecordStop(jsonParam, uniCallbackInfo);
                break;
            case "ccPushRGBA":
                ccPushRGBA(jsonParam, uniCallbackInfo, objects);
                break;
            case "ccPushRGBAEfficiently":
                ccPushRGBAEfficiently(uniCallbackInfo, objects);
                break;
            case "ccGameRecordExecuteCommand":
                ccGameRecordExecuteCommand(jsonParam, uniCallbackInfo);
                break;
            case "ccGameRecordUnInit":
                ccGameRecordUnInit(uniCallbackInfo);
                break;
            case "requestPermission":
                checkRequestPermissionResult(jsonParam, uniCallbackInfo);
                break;
            case "enableNewPermissionPolicy":
                enableNewPermissionPolicy(jsonParam, uniCallbackInfo);
                break;
            case "releaseCCVkImage":
                releaseCCVkImage();
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    private void ccGameRecordInit(JSONObject jsonParam, UniCallbackInfo uniCallbackInfo) throws Exception {
        // MediaProjection and the recorder paths need API 21 (Lollipop). Older devices get
        // respCode 998 and no recorder is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            uniCallbackInfo.respCode = 998;
            uniCallbackInfo.respMsg = "unsupported android version";
            return;
        }

        JSONObject jsonObj = ClassChecker.checkJSONObjectType(jsonParam, "jsonParam");
        if (jsonObj == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "jsonParam");
            return;
        }

        // The project id comes from the JF_GAMEID property. put replaces any projectID the caller
        // already set in the nested object.
        jsonObj.put("projectID", SdkMgr.getInst().getPropStr("JF_GAMEID"));
        CmLog.d(TAG, "ccGameRecordInit", "jsonParam: ", jsonObj);
        // Each init builds a fresh recorder and registers this object as the receiver of its JSON
        // events.
        ccRecord = new CCRecord();
        int ret = ccRecord.ccGameRecordInit(jsonObj.toString(), this);
        CmLog.d(TAG, "ccGameRecordInit", "ccRecord version: ", ccRecord.getVersion());
        // The recorder's return code goes into the outer request object, so the reply built from
        // that object carries it.
        jsonParam.put("result", ret);
    }

    /**
     * Returns true when no recorder exists, after setting respCode 3. Every caller must return
     * immediately when this is true.
     */
    private boolean checkCcRecorderVideo(UniCallbackInfo uniCallbackInfo) {
        if (ccRecord == null) {
            uniCallbackInfo.respCode = 3;
            uniCallbackInfo.respMsg = "初始化异常";
            return true;
        }
        return false;
    }

    /**
     * Wraps each recorder event under methodId "ccJsonCallback", with the event parsed as the
     * "result" object. If jSonCC is not valid JSON, the constructor throws and the event is only
     * logged, so no reply is sent.
     */
    @Override
    public void JsonCallback(String jSonCC) {
        try {
            CmLog.d(TAG, "JsonCallback", jSonCC);

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("channel", sdkInst.getChannel());
            jsonObj.put("methodId", "ccJsonCallback");
            jsonObj.put("result", new JSONObject(jSonCC));
            UniCallbackUtil.injectRespSuccess(jsonObj);
            UniCallbackUtil.injectNoError(jsonObj);
            extendFuncCall(jsonObj.toString());
        } catch (Exception e) {
            CmLog.e2(TAG, "JsonCallback", e);
        }
    }

    @Override
    public void onPermissionResult(JSONObject oriJsonInput, boolean hasPermission, boolean micAudioIsNecessary) {
        try {
            CmLog.d(TAG, "onPermissionResult", "hasPermission: ", hasPermission);
            CmLog.d(TAG, "onPermissionResult", "micAudioIsNecessary: ", micAudioIsNecessary);
            // A refusal still counts as success when the microphone is optional. For example,
            // hasPermission false with micAudioIsNecessary false gives true, and capture goes
            // ahead.
            boolean success = hasPermission || (!micAudioIsNecessary);
            if (success) {
                // No caller-supplied callback info exists on this asynchronous path, so a new one
                // is built with a success default.
                UniCallbackInfo uniCallbackInfo = new UniCallbackInfo();
                uniCallbackInfo.respCode = 0;
                uniCallbackInfo.respMsg = "success";
                // Passing true skips the permission check in ccGameRecordStartCapture, which
                // avoids asking again.
                ccGameRecordStartCapture(oriJsonInput, uniCallbackInfo, true);
                // 如果不需要等到异步回调再回调给客户端，这里进行回调处理
                if (uniCallbackInfo.callbackNow) {
                    UniCallbackUtil.injectRespInfo(oriJsonInput, uniCallbackInfo.respCode, uniCallbackInfo.respMsg);
                    UniCallbackUtil.injectErrorInfo(oriJsonInput, uniCallbackInfo.errorCode, uniCallbackInfo.errorMsg);
                    extendFuncCall(oriJsonInput.toString());
                }
            } else {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("channel", sdkInst.getChannel());
                // getString throws if the original input has no methodId. The catch below then
                // only logs, so no reply is sent.
                jsonObj.put("methodId", oriJsonInput.getString("methodId"));
                UniCallbackUtil.injectRespInfo(jsonObj, 4, "没有权限");
                UniCallbackUtil.injectNoError(jsonObj);
                extendFuncCall(jsonObj.toString());
            }
        } catch (Exception e) {
            CmLog.e2(TAG, "onPermissionResult", e);
        }
    }

    /**
     * Handles a "requestPermission" call that carries a permission result. callbackNow is false
     * because every outcome is sent later through extendFuncCall.
     */
    private void checkRequestPermissionResult(JSONObject rx, UniCallbackInfo uniCallbackInfo) throws Exception {
        uniCallbackInfo.callbackNow = false; // true：立即回调给客户端 / false：不需要立即回调
        CmLog.d(TAG, "checkRequestPermissionResult", "disableUnisdkPermissionRefuseTips: ", PermissionUtil.disableUnisdkPermissionRefuseTips);
        // Copies the refusal-tips setting into the SDK property only when PermissionUtil holds a
        // value.
        if (PermissionUtil.disableUnisdkPermissionRefuseTips != null) {
            SdkMgr.getInst().setPropInt("DISABLE_UNISDK_PERMISSION_REFUSE_TIPS", PermissionUtil.disableUnisdkPermissionRefuseTips);
        }
        // A request code that PermissionUtil does not accept means the result belongs to someone
        // else, so the method returns without any reply.
        if (!PermissionUtil.checkRequestCode(rx)) {
            return;
        }
        // This is the input of the capture call that triggered the request, so capture resumes
        // with the same parameters.
        JSONObject oriJsonInput = PermissionUtil.getOriJsonInput(rx);
        boolean success = PermissionUtil.handleRequestResult(rx);
        if (!success) {
            // 如果没有给麦克风权限，且麦克风权限非必需，也视为申请权限通过
            boolean micAudioIsNecessary = oriJsonInput.optBoolean("micAudioIsNecessary");
            CmLog.d(TAG, "checkRequestPermissionResult", "micAudioIsNecessary: ", micAudioIsNecessary);
            success = !micAudioIsNecessary;
        }
        if (success) {
            // Called with hasPermission true, so capture runs with the sources already parsed and
            // no new request is made.
            ccGameRecordStartCapture(oriJsonInput, uniCallbackInfo, true);
        } else {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("channel", sdkInst.getChannel());
            jsonObj.put("methodId", oriJsonInput.getString("methodId"));
            UniCallbackUtil.injectRespInfo(jsonObj, 4, "没有权限");
            UniCallbackUtil.injectNoError(jsonObj);
            extendFuncCall(jsonObj.toString());
        }
    }

    /**
     * Checks, in this order, the recorder, the nested jsonParam, captureType, enableMic,
     * noRecordConfig and micAudioIsNecessary. Any failure returns a parameter error synchronously.
     * After that, the reply always comes asynchronously.
     */
    private void ccGameRecordStartCapture(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo, boolean hasPermission, Object... objects) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonObject, "jsonParam");
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "jsonParam");
            return;
        }

        // A null source, from a missing or unparseable captureType, is reported as a captureType
        // parameter error.
        final MediaSourceUtil.VideoSource captureType = MediaSourceUtil.parseVideoSource(
                ClassChecker.checkIntegerType(jsonParam, "captureType"));
        if (captureType == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "captureType");
            return;
        }

        MediaSourceUtil.AudioSource audioSource = MediaSourceUtil.AudioSource.GAME_VOICE;
        // enableMic defaults to 0. Only the value 1 selects the microphone; any other integer,
        // such as 2, keeps GAME_VOICE.
        Integer enableMic = ClassChecker.checkIntegerType(jsonParam, "enableMic", 0);
        if (enableMic == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "enableMic");
            return;
        }
        if (enableMic == 1) {
            audioSource = MediaSourceUtil.AudioSource.MIC;
        }

        // noRecordConfig and micAudioIsNecessary are read from the outer request. captureType and
        // enableMic come from the nested jsonParam.
        Boolean noRecordConfig = ClassChecker.checkBooleanType(jsonObject, "noRecordConfig", false);
        if (noRecordConfig == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "noRecordConfig");
            return;
        }

        Boolean micAudioIsNecessary = ClassChecker.checkBooleanType(jsonObject, "micAudioIsNecessary", false);
        if (micAudioIsNecessary == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "micAudioIsNecessary");
            return;
        }

        uniCallbackInfo.callbackNow = false; // true：立即回调给客户端 / false：不需要立即回调
        // Asks for permission only when the microphone was selected and RECORD_AUDIO is not yet
        // granted. The whole request is handed over so the permission callback can resume it.
        if (!hasPermission) {
            if (audioSource == MediaSourceUtil.AudioSource.MIC) {
                if (!PermissionUtil.checkPermission(activity, "android.permission.RECORD_AUDIO")) {
                    // 申请权限后由权限回调继续开始采集
                    PermissionUtil.requestPermission(sdkInst.getChannel(), activity, jsonObject, micAudioIsNecessary, "android.permission.RECORD_AUDIO");
                    return;
                }
            }
        }

        // A final copy is needed because the anonymous projection callback captures it.
        final MediaSourceUtil.AudioSource finalAudioSource = audioSource;

        // Screen capture needs user consent through a media projection request. The outcome
        // arrives later via sdkOnActivityResult, which is why this branch returns without starting
        // capture itself.
        if (captureType == MediaSourceUtil.VideoSource.SCREEN){
            MediaProjectionUtils.RequestMediaProjection(activity, new MediaProjectionUtils.ReqMediaProjectionCallback() {
                @Override
                public void onSuccess(int requestCode, int resultCode, MediaProjection mp) {
                    doCcGameRecordStartCapture(jsonObject, jsonParam, captureType, finalAudioSource, mp, objects);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    try {
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("channel", sdkInst.getChannel());
                        jsonObj.put("methodId", "ccGameRecordStartCapture");
                        // A refused projection is reported as a success response with error code 1
                        // and the message "errorCode: errorMsg". For example, code 5 with message
                        // "x" gives "5: x".
                        UniCallbackUtil.injectRespSuccess(jsonObj);
                        UniCallbackUtil.injectErrorInfo(jsonObj, 1, errorCode + ": " + errorMsg);
                        extendFuncCall(jsonObj.toString());
                    } catch (Exception e) {

                    }
                }
            });
            return;
        }

        doCcGameRecordStartCapture(jsonObject, jsonParam, captureType, finalAudioSource, null, objects);
    }

    /**
     * Builds a RecordConfig for the chosen video source, starts capture and sends the reply
     * itself. Any exception turns into a reply that carries the exception info instead of the
     * result.
     */
    private void doCcGameRecordStartCapture(JSONObject jsonObject,
                                            JSONObject jsonParam,
                                            MediaSourceUtil.VideoSource captureType,
                                            MediaSourceUtil.AudioSource audioSource,
                                            MediaProjection mp,
                                            Object... objects){
        try {
            int ret;
            boolean noRecordConfig = jsonObject.optBoolean("noRecordConfig", false);
            CmLog.d(TAG, "doCcGameRecordStartCapture", "noRecordConfig: ", noRecordConfig);
            if (noRecordConfig) {
                // With noRecordConfig set, capture starts with a null config, and no projection,
                // texture or buffer is attached.
                ret = ccRecord.ccGameRecordStartCapture(jsonParam.toString(), null);
            } else {
                RecordConfig.Builder recordConfigBuilder = new RecordConfig.Builder();
                if (captureType == MediaSourceUtil.VideoSource.SCREEN) {


                    // mp is non-null only on this path, because only the projection onSuccess
                    // callback passes one.
                    recordConfigBuilder.withScreenCapture(mp);

                } else if (captureType == MediaSourceUtil.VideoSource.GAME_TEXTURE) {
                    // When fewer than three objects are given, this is only logged. The builder is
                    // left without a game texture and capture is still started.
                    if (objects == null || objects.length < 3) {
                        CmLog.d(TAG, "doCcGameRecordStartCapture", "no game_texture array");
                    } else {
                        // Three elements are read: index 0 as the texture id, 1 as the EGLContext
                        // and 2 as an Object[]; callers must pass all three in that order.
                        recordConfigBuilder.withGameTexture((Integer) objects[0], (EGLContext) objects[1], (Object[]) objects[2]);
                    }
                } else {
                    // Covers every source other than SCREEN and GAME_TEXTURE. With no objects, the
                    // frame target comes from the JSON, and jsonRGBA wins when both jsonRGBA and
                    // jsonVkImage are present.
                    if (objects.length == 0) {
                        JSONObject jsonRGBA = ClassChecker.checkJSONObjectType(jsonObject, "jsonRGBA");
                        JSONObject jsonVkImage = ClassChecker.checkJSONObjectType(jsonObject, "jsonVkImage");
                        if (jsonRGBA == null && jsonVkImage == null) {
                            // Reports code 2 straight into the reply and returns before the
                            // recorder is called.
                            UniCallbackUtil.injectRespInfo(jsonObject, 2, "参数错误，请检查：jsonRGBA or jsonVkImage");
                            UniCallbackUtil.injectNoError(jsonObject);
                            extendFuncCall(jsonObject.toString());
                            return;
                        }

                        if (jsonRGBA != null) {
                            // optInt yields 0 for a missing width or height, so the buffer is then
                            // built with that size.
                            int iPixelWidth = jsonRGBA.optInt("width");
                            int iPixelHeight = jsonRGBA.optInt("height");
                            // Kept in the static field so that ccPushRGBA and pushGameRGBAData can
                            // feed frames into it later.
                            cchBuffer = new CCHBuffer(iPixelWidth, iPixelHeight);
                            recordConfigBuilder.withVulkanCapture(cchBuffer);
                        } else {
                            long vkDevice = jsonVkImage.optLong("vkDevice");
                            int iPixelWidth = jsonVkImage.optInt("width");
                            int iPixelHeight = jsonVkImage.optInt("height");

                            ccVkImage = new CCVkImage(vkDevice, iPixelWidth, iPixelHeight);
                            long vkImage = ccVkImage.GetVkImage();
                            CmLog.d(TAG, "doCcGameRecordStartCapture", "vkImage: ", vkImage);
                            // The created image handle is added to the reply, so the caller learns
                            // which image to fill.
                            jsonObject.put("vkImage", vkImage);
                            recordConfigBuilder.withVulkanCapture(ccVkImage);
                        }
                    } else {
                        // With objects present, the first one is used only if it is a
                        // HardwareBuffer on API 26 or later. Otherwise the builder gets no frame
                        // source.
                        Object hardwareBuffer = objects[0];
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                          hardwareBuffer instanceof HardwareBuffer) {
                            recordConfigBuilder.withVulkanCapture((HardwareBuffer)hardwareBuffer);
                        }
                    }
                }
                ret = ccRecord.ccGameRecordStartCapture(jsonParam.toString(), recordConfigBuilder.build());
            }
            jsonObject.put("result", ret);
            UniCallbackUtil.injectRespSuccess(jsonObject);
            UniCallbackUtil.injectNoError(jsonObject);
            extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            CmLog.e2(TAG, "doCcGameRecordStartCapture", e);
            try {
                UniCallbackUtil.injectRespSuccess(jsonObject);
                UniCallbackUtil.injectExceptionInfo(jsonObject, e);
                extendFuncCall(jsonObject.toString());
            } catch (Exception ee) {
            }
        }
    }

    /**
     * Expects a byte array at objects[0]. A "size" of 0 or less pushes the whole array. For
     * example, size 512 with a 1024-byte array pushes 512 bytes, while a missing size pushes all
     * 1024.
     */
    private void pushGameVoiceData(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;

        boolean doNotCallback = jsonObject.optBoolean("doNotCallback", true);
        byte[] gameVoiceData = (byte[]) objects[0];
        // length: 默认 0 表示将 data.length 作为 length，如果指定数值，则使用该数值
        int length = jsonObject.optInt("size");
        if (length <= 0) {
            length = gameVoiceData.length;
        }

        ccRecord.ccGameRecordPushGameVoice(gameVoiceData, length);

        // doNotCallback defaults to true, so without it in the request no immediate reply is sent.
        uniCallbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * Direct entry point for callers that hold no JSON. It does nothing when bytes are null or no
     * recorder exists, and exceptions are only logged.
     */
    public static void pushGameVoiceData(byte[] bytes, int length) {
        try {
            if (bytes == null || ccRecord == null) {
                return;
            }
            if (length <= 0) {
                length = bytes.length;
            }
            ccRecord.ccGameRecordPushGameVoice(bytes, length);
        } catch (Exception e) {
            CmLog.e2(TAG, "pushGameVoiceData", e);
        }
    }

    /**
     * Writes a reflective handle to pushGameVoiceData(byte[], int), declared on
     * PushGameVoiceDataEfficiently, into a caller-supplied one-element Method array. The caller
     * can then push audio without going through JSON dispatch.
     */
    private void pushGameVoiceDataEfficiently(UniCallbackInfo uniCallbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;
        if (objects.length != 0) {
            if (objects[0] instanceof Method[]) {
                Method[] methodHolder = (Method[]) objects[0];
                // The holder must have exactly one slot. Any other length is a parameter error.
                if (methodHolder.length != 1) {
                    UniCallbackUtil.injectParamError(uniCallbackInfo, "objects");
                    return;
                }
                Method method = PushGameVoiceDataEfficiently.class.getDeclaredMethod("pushGameVoiceData", byte[].class, int.class);
                // Made accessible so the caller can invoke it even when it is not public.
                method.setAccessible(true);
                methodHolder[0] = method;
                return;
            }
        }

        // Reached when no objects were given or the first one is not a Method array.
        UniCallbackUtil.injectParamError(uniCallbackInfo, "objects");
    }

    private void ccGameRecordStartRecord(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;
        JSONObject jsonParam = ClassChecker.checkJSONObjectType(jsonObject, "jsonParam");
        if (jsonParam == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "jsonParam");
            return;
        }

        CmLog.d(TAG, "ccGameRecordStartRecord", "jsonParam: ", jsonParam);
        // The nested jsonParam goes to the recorder as a string, and its return code is added to
        // the reply.
        int ret = ccRecord.ccGameRecordStartRecord(jsonParam.toString());
        jsonObject.put("result", ret);
    }

    private void ccGameRecordStop(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;
        Integer recordTypeInt = ClassChecker.checkIntegerType(jsonObject, "recordType");
        if (recordTypeInt == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "recordType");
            return;
        }

        // The integer recordType is mapped to the recorder's enum through fromValue before
        // stopping.
        Constants.GameRecordType recordType = Constants.GameRecordType.fromValue(recordTypeInt);
        ccRecord.ccGameRecordStop(recordType);
    }

    /**
     * Needs both the recorder and the RGBA buffer. The buffer exists only after capture was
     * started with jsonRGBA.
     */
    private void ccPushRGBA(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;
        if (cchBuffer == null) {
            uniCallbackInfo.respCode = 3;
            uniCallbackInfo.respMsg = "初始化异常";
            return;
        }

        // Length and reply rules match pushGameVoiceData: size 0 or less pushes the full array,
        // and no reply is sent unless doNotCallback is false.
        boolean doNotCallback = jsonObject.optBoolean("doNotCallback", true);
        byte[] data = (byte[]) objects[0];
        // length: 默认 0 表示将 data.length 作为 length，如果指定数值，则使用该数值
        int length = jsonObject.optInt("size");
        if (length <= 0) {
            length = data.length;
        }
        int ret = cchBuffer.PushRGBA(data, length);
        jsonObject.put("result", ret);
        uniCallbackInfo.callbackNow = !doNotCallback;
    }

    /**
     * Returns -1001 for null data, a missing buffer or any exception. Otherwise it returns the
     * PushRGBA code, using the full array when length is 0 or less.
     */
    public static int pushGameRGBAData(byte[] data, int length){
        try {
            if (data == null || cchBuffer == null) {
                CmLog.e(TAG, "pushGameRGBAData", "data is null or cchBuffer is null");
                return -1001;
            }

            if (length <= 0) {
                length = data.length;
            }

            return cchBuffer.PushRGBA(data, length);
        } catch (Exception e) {
            CmLog.e2(TAG, "pushGameRGBAData", e);
            return -1001;
        }
    }

    /**
     * Same holder protocol as pushGameVoiceDataEfficiently, but it hands out
     * ccGamePushRGBAData(byte[], int) from PushGameRGBADataEfficiently.
     */
    private void ccPushRGBAEfficiently(UniCallbackInfo uniCallbackInfo, Object... objects) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) {
            return;
        }

        if (objects.length != 0) {
            if (objects[0] instanceof Method[]) {
                Method[] methodHolder = (Method[]) objects[0];
                if (methodHolder.length != 1) {
                    UniCallbackUtil.injectParamError(uniCallbackInfo, "objects");
                    return;
                }
                Method method = PushGameRGBADataEfficiently.class.getDeclaredMethod("ccGamePushRGBAData", byte[].class, int.class);
                method.setAccessible(true);
                methodHolder[0] = method;
                return;
            }
        }

        UniCallbackUtil.injectParamError(uniCallbackInfo, "objects");
    }

    private void ccGameRecordExecuteCommand(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;
        // The command must be a nested JSON object. It is passed on as a string, and the
        // recorder's code is added to the reply.
        JSONObject jsonCommand = ClassChecker.checkJSONObjectType(jsonObject, "jsonCommand");
        if (jsonCommand == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "jsonCommand");
            return;
        }

        int ret = ccRecord.ccGameRecordExecuteCommand(jsonCommand.toString());
        jsonObject.put("result", ret);
    }

    /**
     * After this, every recorder handler reports respCode 3 until ccGameRecordInit runs again.
     */
    private void ccGameRecordUnInit(UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkCcRecorderVideo(uniCallbackInfo)) return;
        ccRecord.ccGameRecordUnInit();
        ccRecord = null;
        cchBuffer = null;
    }
    
    /**
     * Must be forwarded from the host activity, so that MediaProjectionUtils can finish a screen
     * projection request started by ccGameRecordStartCapture.
     */
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // mediaprojection 申请权限回调
        MediaProjectionUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Runs under the lock and clears the field after Release, so a second call finds null and does
     * nothing.
     */
    private void releaseCCVkImage(){
        synchronized (ccVkImageLock) {
            if (ccVkImage != null) {
                ccVkImage.Release();
            }
            ccVkImage = null;
        }
    }

    /**
     * Tears down even when no recorder exists. It clears both static fields and releases the
     * Vulkan image, and any exception is only logged.
     */
    public void exit(){
        try {
            if (ccRecord != null) {
                ccRecord.ccGameRecordUnInit();
            }
            ccRecord = null;
            cchBuffer = null;
            releaseCCVkImage();
        } catch (Exception e) {
            CmLog.e2(TAG, "exit", e);
        }
    }

    /**
     * Requires a boolean "enable" field, which switches the permission policy in
     * MediaProjectionUtils. A missing or non-boolean value is a parameter error.
     */
    private void enableNewPermissionPolicy(JSONObject rx, UniCallbackInfo uniCallbackInfo){
        Boolean enable = ClassChecker.checkBooleanType(rx, "enable");
        if (enable == null) {
            UniCallbackUtil.injectParamError(uniCallbackInfo, "enable");
            return;
        }
        MediaProjectionUtils.enableNewPermissionPolicy(enable);
    }
}
