/*
 * Static entry passing game RGBA frames to UniCcMomentImplV2, returning its result.
 */
package com.netease.ntunisdk.ccmomentsdk;

/**
 * 游戏层推送屏幕录制的 RGBA 数据
 */
public class PushGameRGBADataEfficiently {
    public static int ccGamePushRGBAData(byte[] raw, int length) {
        return UniCcMomentImplV2.pushGameRGBAData(raw, length);
    }
}
