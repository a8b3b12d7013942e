/*
 * Message texts named to match codes in UniCallbackCode; the parameter-error and transcode-failed
 * texts end in a colon, leaving room for detail after them.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface UniCallbackMsg {
    String respSuccess = "success";
    String respNoMethodId = "方法不存在";
    String respParamError = "参数错误，请检查：";
    String respInitError = "初始化异常";
    String respNoPermission = "没有权限";
    String respUnsupportedAndroidVersion = "unsupported android version";

    String errorTranscodeFailed = "转换失败：";
}
