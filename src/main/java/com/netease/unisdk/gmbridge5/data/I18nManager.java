package com.netease.unisdk.gmbridge5.data;

/**
 * Holds the texts of the GM web view screen for this process; null when none were given.
 */
public class I18nManager {

    /**
     * Static and unsynchronized. The last set wins, and it is empty again in a new process.
     */
    private static I18nInfo sI18nInfo;

    public static void setI18nInfo(I18nInfo info) {
        sI18nInfo = info;
    }

    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }
}
