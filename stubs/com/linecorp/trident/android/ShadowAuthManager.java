// Stands in for libtrident_java (not to be had): the native methods of AuthManager, kept in TridentHost.
package com.linecorp.trident.android;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.CallBackListener3;
import com.linecorp.trident.android.binding.Error;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AuthManager.class)
public class ShadowAuthManager {
    @Implementation
    protected void nativeAuth(long nativeHandler, int providerId, CallBackListener2<Boolean, Error> signInCallback) {
        Error error = TridentHost.signIn(AuthProvider.values()[providerId]);
        signInCallback.onCallback(error == null, error);
    }

    @Implementation
    protected void nativeRefresh(long nativeHandler, CallBackListener2<Boolean, Error> refreshCallback) {
        Error error = TridentHost.refresh();
        refreshCallback.onCallback(error == null, error);
    }

    @Implementation
    protected void nativeSignOut(long nativeHandler) {
        TridentHost.signOut();
    }

    @Implementation
    protected boolean nativeIsAuthorized(long nativeHandler) {
        return TridentHost.signedIn();
    }

    @Implementation
    protected String nativeUserKey(long nativeHandler) {
        return TridentHost.userKey;
    }

    @Implementation
    protected int nativeProviderId(long nativeHandler) {
        return (TridentHost.provider == null ? AuthProvider.AuthProviderUnknown : TridentHost.provider).getValue();
    }

    @Implementation
    protected String nativeAccessToken(long nativeHandler) {
        return TridentHost.accessToken;
    }

    @Implementation
    protected long nativeAccessTokenExpireTime(long nativeHandler) {
        return TridentHost.tokenExpire;
    }

    @Implementation
    protected long nativeAccessTokenCreatedTime(long nativeHandler) {
        return TridentHost.tokenCreated;
    }

    @Implementation
    protected void nativeGetCookieStringForWeb(long nativeHandler, CallBackListener3<Boolean, String, Error> getCookieCallback) {
        if (TridentHost.signedIn()) {
            getCookieCallback.onCallback(true, TridentHost.accessToken, null);
        } else {
            getCookieCallback.onCallback(false, null, TridentHost.error(
                    AuthManager.AuthManagerError.AuthManagerNotAuthorizedError, "not signed in"));
        }
    }
}
