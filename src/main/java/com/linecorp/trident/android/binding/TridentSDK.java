/*
 * Process-wide entry point that loads the native library, holds the native SDK handle and exposes
 * it through thin Java wrappers. getInstance loads the library, obtains the handle and builds the
 * DeviceDetails and TelephonyDetails singletons from it, and the settings and state getters then
 * pass mNativeHandler to native calls. Static methods relay Activity events to TridentNative.
 * initialize fails at once when TridentNative.activity() returns null. The time helpers call
 * native functions that take no handle.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.trident.android.TridentNative;

import java.util.Set;
import java.util.Vector;

public class TridentSDK {
    private final static String TAG = TridentSDK.class.getSimpleName();

    private static TridentSDK mInstance = null;
    /**
     * Static and shared; it is assigned each time the constructor runs and is read by every
     * handle-based wrapper.
     */
    private static long mNativeHandler;

    private static DeviceDetails mDeviceDetails = null;
    private static TelephonyDetails mTelephonyDetails = null;

    private TridentSDK() {
        // The library must be loaded before the first native call, or nativeGetTridentSDK throws
        // UnsatisfiedLinkError.
        System.loadLibrary("trident_java");
        mNativeHandler = nativeGetTridentSDK();
    }

    public static TridentSDK getInstance() {
        synchronized (sInstanceLock) {
            if (mInstance == null) {
                // Both detail objects are created in the same locked block, right after the handle
                // exists, because each is built from it.
                mInstance = new TridentSDK();

                // NOTE : ALWAYS have to instantiate DeviceDetails and TelephonyDetails
                // when TridentSDK instantiated.
                mDeviceDetails = DeviceDetails.getInstance(mNativeHandler);
                mTelephonyDetails = TelephonyDetails.getInstance(mNativeHandler);
            }

            // A zero handle makes this return null and leaves mInstance unset, so the next call
            // loads and queries again. The detail fields keep whatever the last attempt produced.
            if (mNativeHandler == 0) {
                mInstance = null;
            }
            return mInstance;
        }
    }

    public static void setActivity(Activity activity) {
        TridentNative.setActivity(activity);
    }

    public static void onPause() {
        TridentNative.onPause();
    }

    public static void onResume() {
        TridentNative.onResume();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        TridentNative.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exceptions become false, but Errors such as UnsatisfiedLinkError are not Exceptions and
     * still propagate.
     */
    public static boolean loadNativeModules() {
        try {
            return TridentNative.loadNativeModules();
        } catch (Exception e) {
            return false;
        }
    }

    public static String sdkVersion() {
        return nativeSDKVersion();
    }

    /**
     * Fails fast when no Activity is set: the callback runs on the calling thread with false and
     * an Error of code -1, and native init is skipped. Otherwise the config list and callback are
     * handed to native init unchanged. A null callback throws NullPointerException in the failure
     * path.
     */
    public void initialize(Vector<TridentBaseConfig> configList, CallBackListener2<Boolean, Error> callback) {
        String message = "";

        if(TridentNative.activity() == null) {
            message = "activity not set yet";

            Error err = new Error();
            err.setCode(-1);
            err.setMessage(message);
            callback.onCallback(false, err);
            return;
        }

        nativeTridentSDKInit(mNativeHandler, configList, callback);
    }

    public boolean isInitialized() {
        return nativeIsInitialized(mNativeHandler);
    }

    public boolean isInitializing() {
        return nativeIsInitializing(mNativeHandler);
    }

    /**
     * Sends the enum's int value rather than its code; the String overload below sends a code such
     * as "ja" as given.
     */
    public void setUILanguage(TridentLanguage language) {
        nativeSetUILanguage(mNativeHandler, language.getValue());
    }

    public void setUILanguage(String language) {
        nativeSetUILanguage(mNativeHandler, language);
    }

    public String getUILanguageByCode() {
        return nativeGetUILanguageByCode(mNativeHandler);
    }

    public TridentLanguage getUILanguage() {
        return nativeGetUILanguage(mNativeHandler);
    }

    public String getAppId() {
        return nativeGetAppId(mNativeHandler);
    }

    public Phase getPhase() {
        int phase = nativeGetPhase(mNativeHandler);
        // Indexes by position, which works because the Phase values 0, 1 and 2 equal their
        // ordinals; for example, a native 1 gives StagingPhase. A result outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return Phase.values()[phase];
    }

    public String getPreferedProxyServerHost() {
        return nativeGetPreferedProxyServerHost(mNativeHandler);
    }

    public String getGameServerUrl() {
        return nativeGetGameServerUrl(mNativeHandler);
    }

    public String getSecureGameServerUrl() {
        return nativeGetSecureGameServerUrl(mNativeHandler);
    }

    public String getCdnServerUrl() {
        return nativeGetCdnServerUrl(mNativeHandler);
    }

    public String getUUID() {
        return nativeGetUUID(mNativeHandler);
    }

    /**
     * Returns the field set when the singleton was built, without querying native code again.
     */
    public DeviceDetails getDeviceDetails() {
        return mDeviceDetails;
    }

    public TelephonyDetails getTelephonyDetails() {
        return mTelephonyDetails;
    }

    public Set<Phase> getAllowedPhases() {
        return nativeGetAllowedPhases(mNativeHandler);
    }

    public Set<ServiceType> getAllowedServices() {
        return nativeGetAllowedServices(mNativeHandler);
    }

    public KeychainPolicy getKeychainPolicy() {
        int keychainPolicy = nativeGetKeychainPolicy(mNativeHandler);
        // Also maps the native int by position in KeychainPolicy.values(), so it must be a valid
        // index into that array, or this throws ArrayIndexOutOfBoundsException.
        return KeychainPolicy.values()[keychainPolicy];
    }

    public boolean isWhiteListUser() {
        return nativeIsWhiteListUser(mNativeHandler);
    }

    public long getUtcTime() {
        return nativeGetUtcTime();
    }

    public String toIso8601(long time) {
        return nativeToIso8601(time);
    }

    /**
     * gmt is passed as the native utcZoneOffset flag; the one-argument form calls a separate
     * native function.
     */
    public String toIso8601(long time, boolean gmt) {
        return nativeToIso8601IncludeTimezone(time, gmt);
    }

    public long fromIso8601(String iso8601) {
        return nativeFromIso8601(iso8601);
    }

    public String getTimezoneName() {
        return nativeGetTimezoneName();
    }

    public long getTimezoneOffset() {
        return nativeGetTimezoneOffset();
    }

    public String toFormat(String format) {
        return nativeToFormat(format);
    }

    /**
     * Non-static inner class that holds only twelve initialization error codes, -160 through -171.
     * Its static constants are read as TridentSDK.InitializationError.X without any instance.
     */
    public class InitializationError {
        public final static int AlreadyInitializingError = -160;
        public final static int ContextInitializationError = -161;
        public final static int NetworkbackendInitializationError = -162;
        public final static int ConfigSelectorRequestFailedError = -163;
        public final static int LineAdapterInvalidPhaseError = -164;
        public final static int InvalidPluginError = -165;
        public final static int DuplicatedPluginError = -166;
        public final static int OptionalServiceInitializationFailedError = -167;
        public final static int NotAllowedServiceFoundError = -168;
        public final static int NotAllowedAuthProviderFoundError = -169;
        public final static int NotAllowedPhaseError = -170;
        public final static int TridentConfigurationMissingError = -171;
    }

    static native String nativeSDKVersion();

    native
    long nativeGetTridentSDK();
    native
    long nativeGetAuthManager();
    native
    long nativeGetServiceManager();

    native
    void nativeTridentSDKInit(long nativeObj, Vector<TridentBaseConfig> configList, CallBackListener2 callback);
    native
    boolean nativeIsInitialized(long nativeObj);
    native
    boolean nativeIsInitializing(long nativeObj);
    native
    void nativeSetUILanguage(long nativeObj, String language);
    native
    void nativeSetUILanguage(long nativeObj, int language);
    native
    String nativeGetUILanguageByCode(long nativeObj);
    native
    TridentLanguage nativeGetUILanguage(long nativeObj);
    native
    String nativeGetAppId(long nativeObj);
    native
    int nativeGetPhase(long nativeObj);
    native
    String nativeGetPreferedProxyServerHost(long nativeObj);
    native
    String nativeGetGameServerUrl(long nativeObj);
    native
    String nativeGetSecureGameServerUrl(long nativeObj);
    native
    String nativeGetCdnServerUrl(long nativeObj);
    native
    String nativeGetUUID(long nativeObj);
    native
    Set<Phase> nativeGetAllowedPhases(long nativeObj);
    native
    Set<ServiceType> nativeGetAllowedServices(long nativeObj);
    native
    int nativeGetKeychainPolicy(long nativeObj);
    native
    boolean nativeIsWhiteListUser(long nativeObj);

    native
    long nativeGetUtcTime();
    native
    String nativeToIso8601(long utcTimeMilliseconds);
    native
    String nativeToIso8601IncludeTimezone(long utcTimeMilliseconds, boolean utcZoneOffset);
    native
    long nativeFromIso8601(String iso8601);
    native
    String nativeGetTimezoneName();
    native
    long nativeGetTimezoneOffset();
    native
    String nativeToFormat(String format);

    /**
     * Declared last, but still initialized during class initialization, before any static method
     * such as getInstance can run.
     */
    private static final Object sInstanceLock = new Object();
}
