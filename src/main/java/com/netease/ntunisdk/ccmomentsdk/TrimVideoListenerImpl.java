/*
 * Turns TrimVideo transcoding events into JSON replies on channel "cc_moment", each with methodId
 * set to the event name, and sends them to the game through UniCcMomentImpl.extendFuncCall. Every
 * reply carries respCode 0; only a failure sets errorCode 2 with the message. Progress events go
 * out only while needTranscodeProgress is true. UniCcMomentImpl resets it to false before each
 * editing call and sets it from the request in transcodeVideo.
 */
package com.netease.ntunisdk.ccmomentsdk;

import com.netease.cc.videoedit.TrimVideo;

import org.json.JSONException;
import org.json.JSONObject;

public class TrimVideoListenerImpl implements TrimVideo.TrimVideoListener {

    private final static String TAG = TrimVideoListenerImpl.class.getSimpleName();

    private final UniCcMomentImpl uniCcMoment;

    public TrimVideoListenerImpl(UniCcMomentImpl uniCcMoment) {
        this.uniCcMoment = uniCcMoment;
    }

    /**
     * Gate for onTranscodeProgress. It defaults to false, so progress stays silent until a
     * transcode asks for it.
     */
    private boolean needTranscodeProgress;

    public void setNeedTranscodeProgress(boolean needTranscodeProgress) {
        this.needTranscodeProgress = needTranscodeProgress;
    }

    @Override
    public void onTranscodeCompleted(int i) {
        try {
            CmLog.d(TAG, "onTranscodeCompleted", "i: ", i);
            JSONObject jsonObject = createJson("onTranscodeCompleted",
                    0, "");
            // Reports the library's completion code under "code", alongside errorCode 0.
            jsonObject.put("code", i);
            uniCcMoment.extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeCompleted", e);
        }
    }

    @Override
    public void onTranscodeFailed(Throwable throwable) {
        try {
            CmLog.d(TAG, "onTranscodeFailed", "throwable: ", throwable.getClass(), ":",
                    throwable.getMessage());
            JSONObject jsonObject = createJson("onTranscodeFailed",
                    2, "转换失败：" + throwable.getMessage());
            // Puts the Throwable object itself into the JSON, besides its message in errorMsg.
            jsonObject.put("throwable", throwable);
            uniCcMoment.extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeFailed", e);
        }
    }

    @Override
    public void onTranscodeProgress(double v) {
        if (!needTranscodeProgress) {
            return;
        }
        try {
            CmLog.d(TAG, "onTranscodeProgress", "v: ", v);
            JSONObject jsonObject = createJson("onTranscodeProgress",
                    0, "");
            jsonObject.put("progress", v);
            uniCcMoment.extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeProgress", e);
        }
    }

    @Override
    public void onTranscodeCanceled() {
        try {
            JSONObject jsonObject = createJson("onTranscodeCanceled",
                    0, "");
            uniCcMoment.extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            CmLog.e2(TAG, "onTranscodeCanceled", e);
        }
    }

    /**
     * Builds the shared reply shell. respCode 0 / "success" marks the callback as delivered, while
     * errorCode and errorMsg carry the event's own outcome.
     */
    private JSONObject createJson(String methodId, int errorCode, String errorMsg) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("channel", "cc_moment");
        jsonObject.put("methodId", methodId);
        UniCallbackUtil.injectRespSuccess(jsonObject);
        UniCallbackUtil.injectErrorInfo(jsonObject, errorCode, errorMsg);
        return jsonObject;
    }
}
