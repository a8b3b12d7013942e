/*
 * Entry point for "cc_moment" extend-function requests from the game. extendFunc parses the JSON
 * request and offers it to UniCcMomentImplV2 first, replying at once when that handles it.
 * Otherwise it queues the request on one lazily started worker thread. There
 * doExtendFuncInWorkThread dispatches by methodId to video-editing operations that share one
 * lazily created TrimVideo. Each operation stores its outcome under "result" in the request JSON,
 * and that same object, with response and error fields added, goes back through
 * SdkBase.extendFuncCall; uncaught exceptions become a reply with respCode 999.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.cc.videoedit.TrimVideo;
import com.netease.ntunisdk.base.SdkBase;

import org.json.JSONObject;

public class UniCcMomentImpl {

    private static final String TAG = UniCcMomentImpl.class.getSimpleName();

    private final SdkBase sdkInst;
    private final UniCcMomentImplV2 implV2;

    public UniCcMomentImpl(SdkBase sdk, Activity activity) {
        sdkInst = sdk;
        implV2 = new UniCcMomentImplV2(sdk, activity);
    }

    /**
     * volatile so that a handler published by one thread is seen fully built by the others in the
     * double-checked initWorkThread.
     */
    private volatile Handler workHandler;

    /**
     * Double-checked locking creates the thread once. Because one Looper runs all posted tasks,
     * requests execute one at a time in arrival order, which is why mTrimVideo needs no lock.
     */
    private void initWorkThread() {
        if (workHandler == null) {
            synchronized (UniCcMomentImpl.class) {
                if (workHandler == null) {
                    HandlerThread thread = new HandlerThread("cc_moment_work_thread");
                    thread.start();
                    workHandler = new Handler(thread.getLooper());
                }
            }
        }
    }

    /**
     * Created and used only on the worker thread, through checkTrimVideo.
     */
    private TrimVideo mTrimVideo;
    private TrimVideoListenerImpl trimVideoListener;

    /**
     * Returns true on failure, so callers stop when it returns true. On failure it sets respCode
     * 3, and creation is retried on the next call because the field stays null.
     */
    private boolean checkTrimVideo(UniCallbackInfo info) {
        if (mTrimVideo == null) {
            try {
                mTrimVideo = new TrimVideo();
                trimVideoListener = new TrimVideoListenerImpl(this);
                mTrimVideo.setListener(trimVideoListener);
            } catch (Exception e) {
                CmLog.e2(TAG, "checkTrimVideo", e);
                mTrimVideo = null;
            }
        }
        if (mTrimVideo == null) {
            info.respCode = 3;
            info.respMsg = "初始化异常";
            return true;
        } else {
            // Resets the progress gate on every call, so only transcodeVideo, which sets it
            // afterwards, emits progress events.
            trimVideoListener.setNeedTranscodeProgress(false);
            return false;
        }
    }

    public void extendFuncCall(String data) {
        sdkInst.extendFuncCall(data);
    }

    public void extendFunc(String data, Object... objects) {
        try {
            CmLog.d(TAG, "extendFunc", data);
            JSONObject jsonObject = new JSONObject(data);
            final String channel = jsonObject.optString("channel");
            // Requests for other channels are ignored with no reply.
            if (!"cc_moment".equals(channel)) {
                return;
            }
            // Starts as success; handlers overwrite these fields to report a problem.
            UniCallbackInfo uniCallbackInfo = new UniCallbackInfo();
            uniCallbackInfo.respCode = 0;
            uniCallbackInfo.respMsg = "success";
            final String methodId = jsonObject.optString("methodId");
            // A true return means UniCcMomentImplV2 handled the method on this thread. False means
            // it is one of the editing methods run on the worker.
            if (implV2.extendFunc(jsonObject, methodId, uniCallbackInfo, objects)) {
                // callbackNow false leaves the reply to the handler itself.
                if (uniCallbackInfo.callbackNow) {
                    UniCallbackUtil.injectRespInfo(jsonObject, uniCallbackInfo.respCode,
                            uniCallbackInfo.respMsg);
                    UniCallbackUtil.injectErrorInfo(jsonObject, uniCallbackInfo.errorCode,
                            uniCallbackInfo.errorMsg);
                    extendFuncCall(jsonObject.toString());
                }
            } else {
                initWorkThread();
                // The same jsonObject and uniCallbackInfo travel to the worker, so the reply
                // echoes the original request fields.
                workHandler.post(() -> doExtendFuncInWorkThread(jsonObject, methodId, uniCallbackInfo));
            }
        } catch (Exception e) {
            CmLog.e2(TAG, "extendFunc", e);
            try {
                // Re-parses data because the parsed object is out of scope here. If data is not
                // valid JSON, this parse fails too and the error is only logged.
                JSONObject jsonObject = new JSONObject(data);
                UniCallbackUtil.injectExceptionInfo(jsonObject, e);
                extendFuncCall(jsonObject.toString());
            } catch (Exception e1) {
                CmLog.e(TAG, "extendFunc", e1.getMessage());
            }
        }
    }

    public void exit() {
        implV2.exit();
    }

    private void doExtendFuncInWorkThread(JSONObject jsonObject, String methodId, UniCallbackInfo uniCallbackInfo) {
        try {
            CmLog.d(TAG, "doExtendFuncInWorkThread", "Thread name: ",
                    Thread.currentThread().getName());
            // An unknown methodId yields respCode 1.
            switch (methodId) {
                case "trimVideo":
                    trimVideo(jsonObject, uniCallbackInfo);
                    break;
                case "mergeVideo":
                    mergeVideo(jsonObject, uniCallbackInfo);
                    break;
                case "mergeVideoWithAudio":
                    mergeVideoWithAudio(jsonObject, uniCallbackInfo);
                    break;
                case "mixAudio":
                    mixAudio(jsonObject, uniCallbackInfo);
                    break;
                case "createVideoCover":
                    createVideoCover(jsonObject, uniCallbackInfo);
                    break;
                case "transcodeVideo":
                    transcodeVideo(jsonObject, uniCallbackInfo);
                    break;
                case "ccTrimVideoEnableLog":
                    ccTrimVideoEnableLog(jsonObject, uniCallbackInfo);
                    break;
                default:
                    uniCallbackInfo.respCode = 1;
                    uniCallbackInfo.respMsg = "方法不存在";
                    break;
            }
            // The reply is built by adding fields to the request object itself. errorCode stays 0
            // and errorMsg "" unless a handler set them.
            if (uniCallbackInfo.callbackNow) {
                UniCallbackUtil.injectRespInfo(jsonObject, uniCallbackInfo.respCode,
                        uniCallbackInfo.respMsg);
                UniCallbackUtil.injectErrorInfo(jsonObject, uniCallbackInfo.errorCode,
                        uniCallbackInfo.errorMsg);
                extendFuncCall(jsonObject.toString());
            }
        } catch (Exception e) {
            CmLog.e2(TAG, "doExtendFuncInWorkThread", e);
            try {
                // On an exception the reply gets respCode 999 and keeps any "result" or error
                // fields already written.
                UniCallbackUtil.injectExceptionInfo(jsonObject, e);
                extendFuncCall(jsonObject.toString());
            } catch (Exception e1) {
                CmLog.e(TAG, "doExtendFuncInWorkThread", e1.getMessage());
            }
        }
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CmLog.d(TAG, "sdkOnActivityResult"
                    , "requestCode: ", requestCode
                    , " ,resultCode: ", resultCode
                    , " ,data: ", data);
            // Exceptions from UniCcMomentImplV2 are logged and not passed on to the host activity.
            implV2.sdkOnActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            CmLog.e2(TAG, "sdkOnActivityResult", e);
        }
    }

    /**
     * 裁剪视频
     */
    private void trimVideo(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        // A null param ends the call; the reply then carries whatever ParamChecker left in
        // uniCallbackInfo.
        final ParamEntity.TrimVideoParam param = ParamChecker.checkTrimVideoParam(jsonObject, uniCallbackInfo);
        if (param == null) {
            return;
        }
        int returnCode;
        try {
            // The library's return code goes to the game as it is. A library exception becomes -1
            // rather than a 999 reply.
            returnCode = mTrimVideo.trim(param.fileInputPath, param.fileOutputPath,
                    param.start, param.end);
        } catch (Exception e) {
            CmLog.e2(TAG, "trimVideo", e);
            returnCode = -1;
        }
        jsonObject.put("result", returnCode);
    }

    /**
     * 合并视频
     */
    private void mergeVideo(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        final ParamEntity.MergeVideoParam param = ParamChecker.checkMergeVideoParam(jsonObject, uniCallbackInfo);
        if (param == null) {
            return;
        }
        boolean result;
        try {
            // A library exception becomes result false.
            result = mTrimVideo.mergeVideoList(param.fileInputs, param.fileOutputPath, param.flag);
        } catch (Exception e) {
            CmLog.e2(TAG, "mergeVideo", e);
            result = false;
        }
        jsonObject.put("result", result);
    }

    /**
     * 视频和音频合并（音画合成）
     */
    private void mergeVideoWithAudio(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        final ParamEntity.MergeVideoWithAudioParam param =
                ParamChecker.checkMergeVideoWithAudioParam(jsonObject, uniCallbackInfo);
        if (param == null) {
            return;
        }
        int returnCode;
        try {
            CmLog.d(TAG, "mergeVideo", param.videoInputPath, param.audioInputPath,
                    param.fileOutputPath);
            returnCode = mTrimVideo.addaudio(param.videoInputPath, param.audioInputPath,
                    param.fileOutputPath);
        } catch (Exception e) {
            CmLog.e2(TAG, "mergeVideoWithAudio", e);
            returnCode = -1;
        }
        jsonObject.put("result", returnCode);
    }

    /**
     * 混音
     */
    private void mixAudio(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        final ParamEntity.MixAudioParam param = ParamChecker.checkMixAudioParam(jsonObject, uniCallbackInfo);
        if (param == null) {
            return;
        }
        // Unlike trim and merge, exceptions here are not caught locally; they reach
        // doExtendFuncInWorkThread and give respCode 999.
        final int returnCode = mTrimVideo.mixAudio(param.jsonParam);
        jsonObject.put("result", returnCode);
    }

    /**
     * 创建视频封面图
     */
    private void createVideoCover(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        final ParamEntity.CreateVideoCoverParam param =
                ParamChecker.checkCreateVideoCoverParam(jsonObject, uniCallbackInfo);
        if (param == null) {
            return;
        }
        // As with mixAudio, exceptions here give a 999 reply.
        final boolean returnResult = mTrimVideo.getCover(param.jsonParam);
        jsonObject.put("result", returnResult);
    }

    /**
     * 视频转码
     */
    private void transcodeVideo(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) throws Exception {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        final ParamEntity.TranscodeVideoParam param =
                ParamChecker.checkTranscodeVideoParam(jsonObject, uniCallbackInfo);
        if (param == null) {
            return;
        }
        CmLog.d(TAG, "transcodeVideo", "needTranscodeProgress: ", param.needTranscodeProgress);
        // Set before the transcode starts, so its progress events are gated by this request's
        // choice.
        trimVideoListener.setNeedTranscodeProgress(param.needTranscodeProgress);
        // Passes the whole request JSON, not just the checked param.
        final int returnCode = mTrimVideo.transcodeVideoByMediaCodec(jsonObject);
        jsonObject.put("result", returnCode);
    }

    /**
     * 是否开启日志
     */
    private void ccTrimVideoEnableLog(JSONObject jsonObject, UniCallbackInfo uniCallbackInfo) {
        if (checkTrimVideo(uniCallbackInfo)) {
            return;
        }
        // A null means the check failed, and the reply carries the state left in uniCallbackInfo.
        // No "result" is written for this method.
        Boolean isEnableLog = ParamCheckInjector.checkBooleanType(jsonObject, "enable", false, uniCallbackInfo);
        if (isEnableLog == null) {
            return;
        }
        mTrimVideo.enableLog(isEnableLog);
    }

}
