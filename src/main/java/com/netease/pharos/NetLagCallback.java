package com.netease.pharos;

/**
 * Result of a netlag probe, called by the native library with its JSON text.
 */
public interface NetLagCallback {
    /**
     * Same shape as Callback; only the type tells the tasks apart.
     */
    void onFinish(String result);
}
