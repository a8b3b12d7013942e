/*
 * Shared constants for the recording SDK: command name strings, numeric enums for record type and
 * quality, result codes, and integer codes for video source, screen orientation and audio source.
 * A GameRecordType's number is what CCRecord.ccGameRecordStop hands to RecordLib.StopRecord.
 */
package com.netease.cc;

public class Constants {
    public static final String CAPTURE_START = "StartCapture";
    public static final String CAPTURE_STOP = "StopCapture";

    public static final String ACTION_LOG = "GameRecordAction";
    public static final String MUTE_CCMINI_CAPTURE = "MuteCCMiniCapture";
    // 开启云存储
    public static final String ENABLE_CLOUD_STORAGE = "EnableCloudStorage";
    // 视频片段合成
    public static final String MERGE_VIDEOS = "MergeVideos";
    // 通知上传录屏
    public static final String NOTIFY_UPLOAD_RECORD = "NotifyUploadRecord";
    // 通知合成录屏
    public static final String NOTIFY_MERGE_VIDEOS = "NotifyMergeVideos";
    // 写入文件
    public static final String NOTIFY_WRITE_FILE = "NotifyWriteFile";
    // 上传录屏
    public static final String UPLOAD_RECORD = "UploadRecord";
    // 通知上传进度
    public static final String NOTIFY_UPLOAD_PROGRESS = "NotifyUploadProgress";
    // 通知ffmpeg 命令进度
    public static final String NOTIFY_CMD_PROGRESS = "NOTIFY_FFMPEG_CMD";
    // 设置玩家信息
    public static final String SET_PLAYER_ID = "SetPlayerID";


    public enum GameRecordType {
        Record_Unknown(-1),
        Global_Record(0),
        Highlight_Record(1),
        DeathReplay_Record(2);

        private int val;

        /**
         * Each constant stores its number through setValues. Because setValues is public, a later
         * call changes what getValue and fromValue return for every user of that constant.
         */
        GameRecordType(int value) {
            setValues(value);
        }

        public int getValue() {
            return val;
        }

        public void setValues(int val) {
            this.val = val;
        }

        /**
         * Linear scan over values(); an unmatched number such as 5 maps to Record_Unknown, and so
         * does -1.
         */
        public static GameRecordType fromValue(int value) {
            for (GameRecordType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return Record_Unknown;
        }
    }

    /**
     * Quality levels are numbered 1 through 8. Unlike GameRecordType there is no fromValue lookup,
     * so turning a number back into a level needs a scan of values().
     */
    public enum GameRecordQuality{
        RecordQuality_High(1),
        RecordQuality_Medium(2),
        RecordQuality_Low(3),
        RecordQuality_SuperHigh(4),
        RecordQuality_ScreenRes_High(5),
        RecordQuality_ScreenRes_Medium(6),
        RecordQuality_ScreenRes_SuperHigh(7),
        RecordQuality_CUSTOME(8);

        private int val;

        GameRecordQuality(int value) {
            setValues(value);
        }

        public int getValue() {
            return val;
        }

        public void setValues(int val) {
            this.val = val;
        }
    }

    /**
     * An inner class that is not static and serves only to hold int codes; its static final
     * primitives can be read as Constants.GameRecordStateCode.X without an instance.
     */
    public class GameRecordStateCode {
        public static final int GAME_RECORD_CODE_OK = 0;                        // 正常
        public static final int GAME_RECORD_CODE_JSON_PARAM_INVALID = -2;       // JSON格式不对，或者解析参数错误
        public static final int GAME_RECORD_CODE_UNKNOWN_JSON_COMMAND = -1;     // 无效的Json命令
        public static final int GAME_RECORD_CODE_NOT_CAPTURE_YET = -11;         // 还没有启动截屏采集
        public static final int GAME_RECORD_CODE_NOT_INIT = -10;                // SDK没有初始化
        public static final int GAME_RECORD_CODE_ALREADY_RECORDING = -12;       // 已经在录制
        public static final int GAME_RECORD_CODE_ASYNC_AUDIO_GAME_PUSH_ERROR = -207;
        public static final int GAME_RECORD_CODE_ASYNC_AUDIO_GAME_PUSH_EXCEPTION = -208;
        public static final int GAME_RECORD_CODE_ASYNC_AUDIO_ENCODER_INIT_ERROR = -401;

        //录屏SDK云录相关错误码
        public static final int GAME_RECORD_CODE_CLOUD_UPLOAD_NOT_ENABLED = -200;
        public static final int GAME_RECORD_CODE_UPLOAD_FILE_NOT_EXIST = -201;
        public static final int GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_EXCEPTION = -307;
        public static final int GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_FAILED = -308;
        /**
         * -1001 is also what CCRecord.ccGameRecordInit returns when it catches an exception, and
         * the value it starts from before RecordLib.Init answers.
         */
        public static final int GAME_RECORD_CODE_UNKNOWN_ERROR = -1001;
    }

    //视频来源：来自游戏源
    public static final int VIDEO_FROM_GAME_TEXTURE = 1;
    //视频来源：来自屏幕
    public static final int VIDEO_FROM_SCREEN = 2;
    // 视频来源，来自Vulkan swapchain image
    public static final int VIDEO_FROM_VULKAN = 3;


    /**
     * RecordConfig defaults its video orientation to LANDSCAPE (2).
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

    //音频来自于麦克风
    public static final int AUDIO_FROM_MIC = 1;
    //音频来自于游戏内声音
    public static final int AUDIO_FROM_PROCESS_CAPTURE = 2;
    // 音频来自于音频直推
    public static final int AUDIO_FROM_GAME_PUSH = 3;
}
