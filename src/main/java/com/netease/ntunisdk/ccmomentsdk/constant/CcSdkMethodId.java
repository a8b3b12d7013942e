/*
 * Method identifier strings, some under METHOD_ names and some named by their own text. The string
 * values, not the field names, are what any comparison sees.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface CcSdkMethodId {
    String METHOD_REQUEST_PERMISSION = "requestPermission";
    /**
     * This is a different string from METHOD_SET_POLICY, so the two identifiers are not
     * interchangeable.
     */
    String enableNewPermissionPolicy = "enableNewPermissionPolicy";
    String METHOD_SET_POLICY = "setNewPermissionPolicyEnable";
    String METHOD_CREATE_VIDEO_COVER = "createVideoCover";
    String METHOD_INIT_GAME_VOICE = "initGameVoice";
    /**
     * The value starts with a cc prefix that the constant name does not have.
     */
    String METHOD_UN_INIT_GAME_VOICE = "ccUnInitGameVoice";
    /**
     * This is the same text as CcSdkConst.isRecording.
     */
    String METHOD_IS_RECORDING = "isRecording";
    String METHOD_SET_PROP_INT = "setCcPropInt";
    String METHOD_TRIM_VIDEO_ENABLE_LOG = "ccTrimVideoEnableLog";
    String METHOD_ENABLE_DEBUG_VOICE = "enableDebugVoice";
    String METHOD_SET_PARAMETER = "setParameter";
    String METHOD_SET_RECORD_CONTEXT = "setRecordContext";
    String METHOD_SET_NOTIFICATION_BUILDER = "setNotificationBuilder";
    String METHOD_ENABLE_AUDIO_PLAYBACK_CAPTURE = "enableAudioPlaybackCapture";
    String METHOD_START_RECORD = "startRecord";
    String METHOD_STOP_RECORD = "stopRecord";
    String METHOD_PAUSE_RECORD = "pauseRecord";
    String METHOD_RESUME_RECORD = "resumeRecord";
    String ccJsonCallback = "ccJsonCallback";
    String METHOD_TRANSCODE_VIDEO = "transcodeVideo";
    String METHOD_TRIM_VIDEO = "trimVideo";
    String METHOD_MERGE_VIDEO_AUDIO = "mergeVideoWithAudio";
    String METHOD_MERGE_VIDEO = "mergeVideo";
    String METHOD_MIX_AUDIO = "mixAudio";
    String METHOD_PUSH_GAME_VOICE_DATA = "pushGameVoiceData";
    /**
     * This is separate from METHOD_PUSH_GAME_VOICE_DATA above, and the two values never match each
     * other.
     */
    String METHOD_PUSH_GAME_VOICE_DATA_EFFICIENTLY = "pushGameVoiceDataEfficiently";
    String ccGameRecordInit = "ccGameRecordInit";
    String ccGameRecordStartCapture = "ccGameRecordStartCapture";
    String ccGameRecordStartRecord = "ccGameRecordStartRecord";
    String ccGameRecordStop = "ccGameRecordStop";
    String ccGameRecordUnInit = "ccGameRecordUnInit";
    String ccGameRecordExecuteCommand = "ccGameRecordExecuteCommand";
    String ccPushRGBA = "ccPushRGBA";
    String ccPushRGBAEfficiently = "ccPushRGBAEfficiently";
    String releaseCCVkImage = "releaseCCVkImage";
}
