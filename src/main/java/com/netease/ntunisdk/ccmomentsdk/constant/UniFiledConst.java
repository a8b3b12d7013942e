/*
 * Field names for the channel, method id, and the response and error code and message pairs.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface UniFiledConst {
    String channel = "channel";
    String methodId = "methodId";
    String respCode = "respCode";
    String respMsg = "respMsg";
    String errorCode = "errorCode";
    String errorMsg = "errorMsg";
}
