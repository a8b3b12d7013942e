package com.linecorp.trident.android.binding;

/**
 * Sign-in providers. The native side sends the provider as an index into values(), so each value
 * equals its ordinal.
 */
public enum AuthProvider {
    AuthProviderUnknown(0),
    AuthProviderGuest(1),
    /**
     * Keep the declaration order equal to the value. A constant inserted in the middle shifts what
     * native indexes resolve to.
     */
    AuthProviderLine(2);

    private final int value;

    AuthProvider(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
