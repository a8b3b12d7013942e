package com.linecorp.trident.android.binding;

/**
 * Where the native side keeps credentials. The native int is used as an index into values().
 */
public enum KeychainPolicy {
    /**
     * Native ints index values(), so add new constants only at the end.
     */
    KeychainPolicyDefault
}
