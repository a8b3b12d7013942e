/*
 * Relays a guest-user reset result to the AuthManager singleton's native method, and does nothing
 * if no manager instance is returned.
 */
package com.linecorp.trident.android.binding;

public class ResetGuestUserHandler {
    public void resetGuestUserCallback(boolean result) {
        AuthManager manager = AuthManager.getInstance();
        if (manager != null) {
            manager.nativeResetGuestUser(result);
        }
    }
}
