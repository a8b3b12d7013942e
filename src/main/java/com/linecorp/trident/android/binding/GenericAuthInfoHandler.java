/*
 * Forwards a generic auth result to the AuthManager singleton's native setter, and silently drops
 * it when getInstance returns null.
 */
package com.linecorp.trident.android.binding;

public class GenericAuthInfoHandler {
    public void genericAuthInfoCallback(boolean result, GenericAuthInfo authInfo, Error error) {
        AuthManager manager = AuthManager.getInstance();
        if (manager != null) {
            manager.nativeSetGenericAuthInfo(result, authInfo, error);
        }
    }
}
