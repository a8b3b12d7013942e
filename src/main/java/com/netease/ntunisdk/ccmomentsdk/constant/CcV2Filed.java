/*
 * Field-name strings for audio settings, capture and frame size, RGBA pushes and image handles;
 * any implementing type inherits them unqualified.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface CcV2Filed {
    String enable = "enable";
    String noRecordConfig = "noRecordConfig";
    String optionalSize = "optionalSize";

    String doNotCallback = "doNotCallback"; // 是否需要callback，ccJsonCallback
    String enableMic = "enableMic";
    String jsonCommand = "jsonCommand";
    String jsonParam = "jsonParam";
    String sampleRate = "sampleRate";
    String channelCount = "channelCount";
    String bitPerSample = "bitPerSample";
    String audioSource = "audioSource";
    String recordType = "recordType";

    String captureType = "captureType";
    String screenWidth = "screenWidth";
    String screenHeight = "screenHeight";
    /**
     * width, height, optionalSize and optionalAudioPollRateMs hold the same strings as the fields
     * of those names in StartRecordField, so either interface gives identical names.
     */
    String width = "width";
    String height = "height";
    String optionalAudioPollRateMs = "optionalAudioPollRateMs";
    String micAudioIsNecessary = "micAudioIsNecessary";
    String result = "result";
    String jsonRGBA = "jsonRGBA";
    String vkDevice = "vkDevice";
    String jsonVkImage = "jsonVkImage";
    String vkImage = "vkImage";
    String size = "size";
    String objects = "objects";
}
