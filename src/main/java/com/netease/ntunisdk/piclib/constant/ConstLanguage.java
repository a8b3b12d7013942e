/*
 * Language tags the picture library lets the user switch between.
 */
package com.netease.ntunisdk.piclib.constant;

/**
 * 支持切换的语言
 */
public interface ConstLanguage {
    String[] SUPPORTED_LANGUAGE = {"zh-Hant", "zh-Hans", "en", "ru", "ja", "ko", "es", "pt", "fr", "id", "de", "tr", "ar", "th"};
}
