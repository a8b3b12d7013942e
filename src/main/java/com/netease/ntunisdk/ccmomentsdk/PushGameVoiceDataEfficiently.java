/*
 * Static entry passing game voice data straight to UniCcMomentImplV2.
 */
package com.netease.ntunisdk.ccmomentsdk;

/**
 * 游戏层推送游戏语音数据
 */
public class PushGameVoiceDataEfficiently {
    public static void pushGameVoiceData(byte[] raw, int length) {
        UniCcMomentImplV2.pushGameVoiceData(raw, length);
    }
}
