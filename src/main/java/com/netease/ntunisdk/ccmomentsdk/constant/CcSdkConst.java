/*
 * String constants, each named after its own text, including the channel value "cc_moment" and
 * names such as result, error, progress and isRecording.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface CcSdkConst {
    String channel = "cc_moment";
    String jsonInfo = "jsonInfo";
    String result = "result";
    String error = "error";
    String errorRecord = "errorRecord";
    String code = "code";
    String msg = "msg";
    String progress = "progress";
    String throwable = "throwable";
    String isRecording = "isRecording";
}
