/*
 * Process-wide singleton wrapping a native auth manager handle obtained from TridentSDK. Each
 * public method forwards that handle and its arguments to a matching native method, and results
 * come back either directly or through the CallBackListener passed in. The native methods that
 * take no handle are package-private, so helper classes in this package can send a user's choice
 * back to native code.
 */
package com.linecorp.trident.android.binding;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class AuthManager {
    private static final String TAG = AuthManager.class.getSimpleName();

    private static AuthManager mInstance = null;
    /**
     * Static, so the constructor's assignment is shared by all callers; a value of 0 means native
     * auth was unavailable when the instance was last built.
     */
    private static long mNativeHandler;
    private static final Object sInstanceLock = new Object();

    /**
     * When the native handle is 0, the new instance is discarded and null is returned, so a later
     * call builds a fresh one and asks native code again; callers must handle null.
     */
    public static AuthManager getInstance() {
        synchronized(sInstanceLock) {
            if (mInstance == null){
                mInstance = new AuthManager();
            }

            if (mNativeHandler == 0) {
                mInstance = null;
                return null;
            }

            return mInstance;
        }
    }

    private AuthManager() {
        mNativeHandler = TridentSDK.getInstance().nativeGetAuthManager();
    }

    /**
     * Inner, non-static class holding only constants, used as AuthManager.AuthManagerError.X; its
     * codes sit in the -61952 range.
     */
    public class AuthManagerError {
        public static final int AuthManagerCredentialProviderNotInitializedError = -61952;
        public static final int AuthManagerIsAuthorizingError = -61953;
        public static final int AuthManagerResetGuestUserLimitedError = -61954;
        public static final int AuthManagerResetGuestUserFailedError = -61955;
        public static final int AuthManagerTridentSDKNotInitializedError = -61956;
        public static final int AuthManagerNotAuthorizedError = -61957;
    }

    public void setCredentialsChangedCallback(final CallBackListener3<Boolean, String, AuthProvider> credentialsChangedHandler) {
        nativeSetCredentialsChangedCallback(mNativeHandler, credentialsChangedHandler);
    }

    public void setAuthResetGuestUserHandler(final CallBackListener1<ResetGuestUserHandler> resetGuestUserHandler) {
        nativeSetAuthResetGuestUserHandler(mNativeHandler, resetGuestUserHandler);
    }

    public void setAuthUserDataMigrationOptionHandler(final CallBackListener2<String, AuthUserDataMigrationOptionHandler> userDataMigrationHandler) {
        nativeSetAuthUserDataMigrationOptionHandler(mNativeHandler, userDataMigrationHandler);
    }

    public void setGenericAuthInfoHandler(final CallBackListener2<AuthType, GenericAuthInfoHandler> genericAuthInfoHandler) {
        nativeSetGenericAuthInfoHandler(mNativeHandler, genericAuthInfoHandler);
    }

    public Set<AuthProvider> availableProviders() {
        return nativeGetAvailableProviders(mNativeHandler);
    }

    public boolean isAuthorized() {
        return nativeIsAuthorized(mNativeHandler);
    }

    public boolean isAuthorizing() {
        return nativeIsAuthorizing(mNativeHandler);
    }

    public void refresh(final CallBackListener2<Boolean, Error> refreshCallback) {
        nativeRefresh(mNativeHandler, refreshCallback);
    }

    public void refreshFromTermExpiresTime(final CallBackListener2<Boolean, Error> refreshCallback) {
        nativeRefreshFromTermExpiresTime(mNativeHandler, refreshCallback);
    }

    public void verifyToken(final CallBackListener2<Boolean, Error> verifyCallback) {
        nativeVerifyToken(mNativeHandler, verifyCallback);
    }

    public void signIn(AuthProvider providerId, final CallBackListener2<Boolean, Error> signInCallback) {
        // Passes AuthProvider.getValue() to native code, while getProviderId maps back by array
        // position, so both rely on the same provider numbering.
        nativeAuth(mNativeHandler, providerId.getValue(), signInCallback);
    }

    public void signOut() {
        nativeSignOut(mNativeHandler);
    }

    public void signOut(final CallBackListener2<Boolean, Error> signOutCallback) {
        nativeSignOut(mNativeHandler, signOutCallback);
    }

    public void revokeAllTokens(final CallBackListener2<Boolean, Error> revokeCallback) {
        nativeRevokeAllTokens(mNativeHandler, revokeCallback);
    }

    public String getUserKey() {
        return nativeUserKey(mNativeHandler);
    }

    public String getLGCGuestUserKey() {
        return nativeLGCGuestUserKey(mNativeHandler);
    }

    public AuthProvider getProviderId() {
        // Indexes AuthProvider.values() by the native id, so the enum's declaration order must
        // match the native provider numbering.
        return AuthProvider.values()[nativeProviderId(mNativeHandler)];
    }

    public String getProviderName() {
        return nativeProviderName(mNativeHandler);
    }

    public String getProviderToken() {
        return nativeProviderToken(mNativeHandler);
    }

    public String getAccessToken() {
        return nativeAccessToken(mNativeHandler);
    }

    public long getAccessTokenExpireTime() {
        return nativeAccessTokenExpireTime(mNativeHandler);
    }

    public long getAccessTokenCreatedTime() {
        return nativeAccessTokenCreatedTime(mNativeHandler);
    }

    public Vector<String> getPermissions() {
        return nativePermissions(mNativeHandler);
    }

    public void getCookieStringForWeb(CallBackListener3<Boolean, String, Error> getCookieCallback) {
        nativeGetCookieStringForWeb(mNativeHandler, getCookieCallback);
    }

    public Map<AuthProvider, Set<String>> getAllowedProviders() {
        return nativeGetAllowedProviders(mNativeHandler);
    }

    native void nativeSetCredentialsChangedCallback(long nativeHandle, final CallBackListener3<Boolean, String, AuthProvider> credentialsChangedHandler);
    native void nativeSetGenericAuthInfoHandler(long nativeHandle, final CallBackListener2<AuthType, GenericAuthInfoHandler> genericAuthInfoHandler);

    native void nativeSetAuthResetGuestUserHandler(long nativeHandle, final CallBackListener1<ResetGuestUserHandler> resetGuestUserHandler);
    /**
     * Takes no handle; reached from a handler object given to the reset-guest-user callback.
     */
    native void nativeResetGuestUser(boolean autoRegister);

    native void nativeSetAuthUserDataMigrationOptionHandler(long nativeHandle, final CallBackListener2<String, AuthUserDataMigrationOptionHandler> userDataMigrationHandler);
    /**
     * Receives AuthUserDataMigrationOption.getValue(); AuthUserDataMigrationOptionHandler calls it
     * after looking up the singleton.
     */
    native void nativeUserDataMigration(int migrationOptionValue);

    native void nativeSetGenericAuthInfo(boolean useOption, GenericAuthInfo genericAuthInfo, Error error);

    native Set<AuthProvider> nativeGetAvailableProviders(long nativeHandler);
    native Map<AuthProvider, Set<String>> nativeGetAllowedProviders(long nativeHandler);
    native boolean nativeIsAuthorized(long nativeHandler);
    native boolean nativeIsAuthorizing(long nativeHandler);
    native void nativeRefresh(long nativeHandler, final CallBackListener2<Boolean, Error> refreshCallback);
    native void nativeRefreshFromTermExpiresTime(long nativeHandler, final CallBackListener2<Boolean, Error> refreshCallback);
    native void nativeVerifyToken(long nativeHandler, final CallBackListener2<Boolean, Error> verifyCallback);
    native void nativeAuth(long nativeHandler, int providerId, final CallBackListener2<Boolean, Error> signInCallback);
    native void nativeSignOut(long nativeHandler);
    native void nativeSignOut(long nativeHandler, final CallBackListener2<Boolean, Error> signOutCallback);
    native void nativeRevokeAllTokens(long nativeHandler, final CallBackListener2<Boolean, Error> revokeAllTokensCallback);
    native String nativeUserKey(long nativeHandler);
    native String nativeLGCGuestUserKey(long nativeHandler);
    native int nativeProviderId(long nativeHandler);
    native String nativeProviderName(long nativeHandler);
    native String nativeProviderToken(long nativeHandler);
    native String nativeAccessToken(long nativeHandler);
    native long nativeAccessTokenExpireTime(long nativeHandler);
    native long nativeAccessTokenCreatedTime(long nativeHandler);
    native Vector<String> nativePermissions(long nativeHandler);
    native void nativeGetCookieStringForWeb(long nativeHandler, final CallBackListener3<Boolean, String, Error> getCookieCallback);
}
