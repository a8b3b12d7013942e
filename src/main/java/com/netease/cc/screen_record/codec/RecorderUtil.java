package com.netease.cc.screen_record.codec;

/**
 * Log sink the recorder's CCLog writes to once one is set (CCRecorder.enableLog sets a file logger).
 */
public interface RecorderUtil {
    /**
     * Loggers call this from any thread, so implementations must accept calls that run at the same
     * time.
     */
    void logv(String tag, String content);

    void logd(String tag, String content);

    void logi(String tag, String content);

    void logw(String tag, String content);

    void loge(String tag, String content);
}
