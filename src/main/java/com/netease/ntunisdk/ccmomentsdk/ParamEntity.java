/*
 * Plain data holders for the media operations. They have public mutable fields and no checks of
 * their own, so any field a builder leaves unset keeps Java's default of 0, false or null.
 * ParamChecker fills the trim, merge, audio-merge, mix, cover and transcode holders only after
 * validation passes. The toString overrides render every field as text, and nested holders print
 * through their own toString.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.ArrayList;

import org.json.JSONObject;

public class ParamEntity {

    public static class InitGameVoiceParam {
        public int audioSampleRate;//音频采样率
        public int channels;//音频通道数
        public int bitsPerSample;//位采样
        public int optionalSize;
        public int optionalAudioPollRateMs;

        @Override
        public String toString() {
            return "InitGameVoiceParam{" +
                    "audioSampleRate=" + audioSampleRate +
                    ", channels=" + channels +
                    ", bitsPerSample=" + bitsPerSample +
                    ", optionalSize=" + optionalSize +
                    ", optionalAudioPollRateMs=" + optionalAudioPollRateMs +
                    '}';
        }
    }

    public static class TrimVideoParam {
        public String fileInputPath;
        public String fileOutputPath;
        /**
         * These hold the request's start and end after integer division by 1000, so 2500 becomes
         * 2.
         */
        public int start;
        public int end;
    }

    public static class MergeVideoParam {
        /**
         * Every path here was checked to exist with non-zero length, and the list keeps the
         * request's order.
         */
        public ArrayList<String> fileInputs;
        public String fileOutputPath;
        /**
         * The value is in 0..2 inclusive when ParamChecker builds this holder; an absent flag
         * gives 0.
         */
        public int flag;
    }

    /**
     * ParamChecker confirms that both inputs exist and are non-empty, and that the output's parent
     * directory exists.
     */
    public static class MergeVideoWithAudioParam {
        public String videoInputPath;
        public String audioInputPath;
        public String fileOutputPath;
    }

    public static class SetParameterParam {
        public int id;
    }

    public static class StartRecordParam {
        public int quality;
        public CustomQuality customQuality;
        public String fileOutput;
        public RecExt recExt;
        public boolean enableDrawWaterMark;
        public boolean enableDrawCCWaterMark;
        public String jsonSettingStr;
        public RectF rectF;

        public Lut lut;
        public String logPath;
        public float frameInterval;
        public boolean enableRecordAudio;//是否录制音频

        /**
         * String fields are wrapped in single quotes, and a null nested holder prints as "null".
         */
        @Override
        public String toString() {
            return "StartRecordParam{" +
                    "quality=" + quality +
                    ", customQuality=" + customQuality +
                    ", fileOutput='" + fileOutput + '\'' +
                    ", recExt=" + recExt +
                    ", enableDrawWaterMark=" + enableDrawWaterMark +
                    ", enableDrawCCWaterMark=" + enableDrawCCWaterMark +
                    ", jsonSettingStr='" + jsonSettingStr + '\'' +
                    ", rectF=" + rectF +
                    ", lut=" + lut +
                    ", logPath='" + logPath + '\'' +
                    ", frameInterval=" + frameInterval +
                    ", enableRecordAudio=" + enableRecordAudio +
                    '}';
        }

        public static class RecExt {
            /**
             * The Bitmap prints through Bitmap.toString, which gives its object text, not its
             * pixels.
             */
            public Bitmap mark;
            public int waterImageWidth;
            public Location location;

            @Override
            public String toString() {
                return "RecExt{" +
                        "mark=" + mark +
                        ", waterImageWidth=" + waterImageWidth +
                        ", location=" + location +
                        '}';
            }

            //水印位置(waterPosition)
            public static class Location {
                public int locationBase;
                public int offsetLeftTopX;
                public int offsetLeftTopY;

                @Override
                public String toString() {
                    // Fields are listed in reverse declaration order.
                    return "Location{" +
                            "offsetLeftTopY=" + offsetLeftTopY +
                            ", offsetLeftTopX=" + offsetLeftTopX +
                            ", locationBase=" + locationBase +
                            '}';
                }
            }
        }

        public static class CustomQuality {
            public int width;
            public int height;
            public int fps;
            public int vbr;

            @Override
            public String toString() {
                return "CustomQuality{" +
                        "width=" + width +
                        ", height=" + height +
                        ", fps=" + fps +
                        ", vbr=" + vbr +
                        '}';
            }
        }

        public static class Lut {
            public Bitmap lutImageBt;
            public int lutLevel;

            @Override
            public String toString() {
                return "Lut{" +
                        "lutImageBt=" + lutImageBt +
                        ", lutLevel=" + lutLevel +
                        '}';
            }
        }
    }

    public static class CreateVideoCoverParam {
        /**
         * This is the checked request object itself, not a copy. videoPath and imagePath have
         * already been renamed to video_path and image_path, and scale and mode have been
         * confirmed present.
         */
        public JSONObject jsonParam;
    }

    public static class TranscodeVideoParam {
        /**
         * This is the only field the transcode check fills, taken from need_progress or
         * needProgress.
         */
        public boolean needTranscodeProgress;
    }

    public static class MixAudioParam {
        /**
         * The validated "param" object, shared by reference with the request. It holds the paths,
         * times, loop and volume ratios.
         */
        public JSONObject jsonParam;
    }
}
