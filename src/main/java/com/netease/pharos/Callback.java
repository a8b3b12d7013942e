package com.netease.pharos;

/**
 * Result of a Pharos task, called by the native library with its JSON text.
 */
public interface Callback {
    /**
     * The result arrives as one unparsed JSON string.
     */
    void onFinish(String result);
}
