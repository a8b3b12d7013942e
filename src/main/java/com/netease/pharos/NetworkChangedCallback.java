package com.netease.pharos;

/**
 * Network change seen by the native library, called with its JSON text.
 */
public interface NetworkChangedCallback {
    /**
     * Same shape as Callback; only the type tells the tasks apart.
     */
    void onFinish(String result);
}
