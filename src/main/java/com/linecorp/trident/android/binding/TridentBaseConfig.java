/*
 * Base type for the configuration objects that TridentSDK.initialize hands to native code; each
 * subclass supplies a long handle to a native counterpart.
 */
package com.linecorp.trident.android.binding;

public abstract class TridentBaseConfig {
    protected abstract long convertToCppObj();
}
