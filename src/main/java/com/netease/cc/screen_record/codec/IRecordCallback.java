/*
 * Contract through which the screen recorder reports start, stop, errors carrying the negative
 * codes below, and internal events with JSON parameters; the codes run from -1 to -8, one per
 * failure cause.
 */
package com.netease.cc.screen_record.codec;

import org.json.JSONObject;

public interface IRecordCallback {

    //录制开始的回调
    void onStart();

    //录制停止的回调
    void onStop();

    //录制过程中的错误的回调
    void onError(int errCode,String msg);

    //录屏模块内部的事件回调
    void onEvent(int eventId, JSONObject params);

    //获取权限被拒绝
    int ERROR_PERMISSION_REJECT = -1;

    //用户授权后返回的数据为空
    int ERROR_PROJECTION_NULL = -2;

    //传入参数错误
    int ERROR_INVALID_PARAM = -3;

    //录屏服务未初始化就调用start
    int ERROR_START_FOR_NOT_INIT = -4;

    //录屏服务未调用start就调用stop
    int ERROR_STOP_FOR_NOT_START = -5;

    //正在录制中
    int ERROR_IN_RECORDING = -6;

    //申请权限时被安全中心拦截
    int ERROR_PERMISSION_SECURITY = -7;

    //传入的appid不合法
    int ERROR_INVALID_APPID = -8;
}
