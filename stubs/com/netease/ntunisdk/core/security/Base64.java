// Stands in for the Base64 of the UniSDK core security library (not available): the encoding the
// callers use, done by the platform's android.util.Base64 with the same flags.
package com.netease.ntunisdk.core.security;

public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
