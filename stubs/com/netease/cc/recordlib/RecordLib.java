/* Stand-in for the CC game record engine, a native library that is not available here: it takes the calls of
 * CCRecord and VideoEncoder, keeps the engine's state (initialised, capturing, recording) and answers with the codes
 * of Constants.GameRecordStateCode. It sends the engine's capture events to EventCallback, as the native side does. */
package com.netease.cc.recordlib;

import android.util.Log;

import com.netease.cc.Constants;
import com.netease.cc.RecordConfig;
import com.netease.cc.utils.EventCallback;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordLib {
    private static final String TAG = "RecordLib";

    private static boolean inited;
    private static boolean capturing;
    private static boolean recording;

    public static synchronized int Init(String json) {
        if (!isJson(json)) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
        inited = true;
        return Constants.GameRecordStateCode.GAME_RECORD_CODE_OK;
    }

    public static synchronized int StartCapture(String json, RecordConfig config) {
        if (!inited) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_NOT_INIT;
        }
        if (!isJson(json)) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
        Log.d(TAG, "StartCapture " + config);
        capturing = true;
        notifyEvent(Constants.CAPTURE_START);
        return Constants.GameRecordStateCode.GAME_RECORD_CODE_OK;
    }

    public static synchronized int StartRecord(String json) {
        if (!inited) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_NOT_INIT;
        }
        if (!isJson(json)) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
        if (!capturing) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_NOT_CAPTURE_YET;
        }
        if (recording) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_ALREADY_RECORDING;
        }
        recording = true;
        return Constants.GameRecordStateCode.GAME_RECORD_CODE_OK;
    }

    public static synchronized void StopRecord(int recordType) {
        Log.d(TAG, "StopRecord " + recordType);
        recording = false;
    }

    public static synchronized void UnInitRecord() {
        if (capturing) {
            capturing = false;
            notifyEvent(Constants.CAPTURE_STOP);
        }
        recording = false;
        inited = false;
    }

    public static synchronized void PushGameVoice(ByteBuffer data, int length, int sampleRate, int channel, int sampleFmt) {
        if (capturing) {
            Log.d(TAG, "PushGameVoice " + length + " bytes");
        }
    }

    /** A command is a JSON object naming it under "cmd". */
    public static synchronized int Command(String json) {
        if (!inited) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_NOT_INIT;
        }
        try {
            return new JSONObject(json).optString("cmd").isEmpty()
                    ? Constants.GameRecordStateCode.GAME_RECORD_CODE_UNKNOWN_JSON_COMMAND
                    : Constants.GameRecordStateCode.GAME_RECORD_CODE_OK;
        } catch (JSONException e) {
            return Constants.GameRecordStateCode.GAME_RECORD_CODE_JSON_PARAM_INVALID;
        }
    }

    public static synchronized int initVideoSpsPps(ByteBuffer buffer, int offset, int size) {
        return capturing ? Constants.GameRecordStateCode.GAME_RECORD_CODE_OK
                : Constants.GameRecordStateCode.GAME_RECORD_CODE_NOT_CAPTURE_YET;
    }

    public static synchronized void addVideoFrame(ByteBuffer buffer, int offset, int size, long ptsMs, long dtsMs,
                                                  boolean keyFrame) {
        if (recording) {
            Log.d(TAG, "addVideoFrame " + size + " bytes at " + dtsMs + " ms");
        }
    }

    private static boolean isJson(String json) {
        try {
            new JSONObject(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static void notifyEvent(String cmd) {
        try {
            JSONObject event = new JSONObject();
            event.put("cmd", cmd);
            event.put("code", Constants.GameRecordStateCode.GAME_RECORD_CODE_OK);
            EventCallback.onJsonNotifyCallback(event.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }
}
