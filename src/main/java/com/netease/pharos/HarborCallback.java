package com.netease.pharos;

/**
 * Result of a harbor task, called by the native library with its JSON text.
 */
public interface HarborCallback {
    /**
     * Same shape as Callback; only the type tells the tasks apart.
     */
    void onFinish(String result);
}
