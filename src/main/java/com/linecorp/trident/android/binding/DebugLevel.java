package com.linecorp.trident.android.binding;

/**
 * Debug output level of the native services; the value is passed to native code.
 */
public enum DebugLevel {
    /**
     * The int value goes to native code, not the ordinal.
     */
    DebugLevelOff(0);

    private final int value;

    DebugLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
