/*
 * Field-name strings for start-record settings such as size, frame rate, paths, cover, watermark,
 * audio format and crop region; each value equals its field name, so a constant reads the same as
 * the text it produces.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface StartRecordField {
    String doNotCallback = "doNotCallback";
    String rec_ext = "rec_ext";
    String width = "width";
    String height = "height";
    String fps = "fps";
    String path = "path";
    String propName = "propName";
    String propVal = "propVal";
    String objects = "objects";
    String lutImage = "lutImage";
    String coverMode = "coverMode";
    String coverPath = "coverPath";
    String id = "id";

    String audioSampleRate = "audioSampleRate";
    String fileOutput = "fileOutput";
    String vbr = "vbr";

    String muteAudio = "muteAudio";
    String enableCCWaterMark = "enableCCWaterMark";
    String waterImageInAssets = "waterImageInAssets";
    String waterImage = "waterImage";
    String waterImageWidth = "waterImageWidth";
    String pushPath = "pushPath";
    String pollPath = "pollPath";
    String logPath = "logPath";
    String locationBase = "locationBase";
    String region = "region";
    String frameInterval = "frameInterval";
    String enable = "enable";

    /**
     * The lut image and level each come in two spellings (lut_image and lutImage, lut_level and
     * lutLevel). These are different strings, so a value stored under one spelling is not found
     * under the other.
     */
    String lut_image = "lut_image";
    String lut_level = "lut_level";
    String lutLevel = "lutLevel";
    String h_ratio = "h_ratio";
    String w_ratio = "w_ratio";
    String x_ratio = "x_ratio";
    String y_ratio = "y_ratio";
    String cache_record_mode = "cache_record_mode";
    String cropRegion = "cropRegion";
    String needPermission = "needPermission";
    String coverScale = "coverScale";
    String size = "size";
    /**
     * x and y are separate names from offsetLeftTopX and offsetLeftTopY below.
     */
    String x = "x";
    String y = "y";

    String offsetLeftTopX ="offsetLeftTopX";
    String offsetLeftTopY ="offsetLeftTopY";
    String quality ="quality";
    String channels = "channels";
    String bitsPerSample = "bitsPerSample";
    String optionalSize = "optionalSize";
    String optionalAudioPollRateMs = "optionalAudioPollRateMs";
}
