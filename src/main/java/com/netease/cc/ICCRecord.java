/*
 * Contract for the recording facade that CCRecord implements. Callers init with a JSON string and
 * a callback, start capture with a RecordConfig, start and stop recording, uninit, push game audio
 * with or without a format, and run JSON commands.
 */
package com.netease.cc;

import java.nio.ByteBuffer;

public interface ICCRecord {
    /**
     * Receives SDK events as a JSON string; CCRecord keeps it in a static EventCallback field.
     */
    public interface CCGameRecordCallback {
        public void JsonCallback(String json_event);
    }

    public int ccGameRecordInit(String argJson, CCGameRecordCallback eventCallback);

    public int ccGameRecordStartCapture(String argsJson, RecordConfig config);

    public int ccGameRecordStartRecord(String argsJson);

    public void ccGameRecordStop(Constants.GameRecordType recordType);

    public void ccGameRecordUnInit();

    public void ccGameRecordPushGameVoice( ByteBuffer audio, int size);

    public void ccGameRecordPushGameVoice( byte[] audio, int size);

    public void ccGameRecordPushGameVoice( ByteBuffer audio, int size, int sampleRate, int channel, int sampleFmt);
    public void ccGameRecordPushGameVoice( byte[] audio, int size, int sampleRate, int channel, int sampleFmt);

    public int ccGameRecordExecuteCommand(String cmd);

}
