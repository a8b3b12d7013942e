package com.netease.ntunisdk.base.model;

/**
 * A byte reply of an extend-function call: the JSON, the bytes and how many of them count.
 */
public class ExtendFuncByteCallModel {
    private final String json;
    /**
     * The array is kept as given, not copied; only its first length bytes count.
     */
    private final byte[] b;
    /**
     * May be smaller than b.length.
     */
    private final int length;

    public ExtendFuncByteCallModel(String json, byte[] b, int length) {
        this.json = json;
        this.b = b;
        this.length = length;
    }

    public String getJson() {
        return json;
    }

    public byte[] getB() {
        return b;
    }

    public int getLength() {
        return length;
    }
}
