/*
 * Singleton wrapper over a native object whose accessors each pass the stored handle to a native
 * getter returning carrier, mcc, mnc, country code and operator code as strings. getInstance is
 * package-private and is called by TridentSDK.getInstance with the SDK's native handle, which the
 * constructor turns into this object's own handle.
 */
package com.linecorp.trident.android.binding;

public class TelephonyDetails {
    private final static String TAG = TelephonyDetails.class.getSimpleName();

    private static TelephonyDetails mInstance = null;
    private static long mNativeHandler;

    private TelephonyDetails() {}

    private TelephonyDetails(long sdkNativeHandler) {
        mNativeHandler = nativeGetTelephonyDetails(sdkNativeHandler);
    }

    /**
     * The argument is used only when a new instance is built; while an instance exists, later
     * calls ignore it. A zero native handle discards the instance and returns null, so a later
     * call tries again with the handle it is given.
     */
    static TelephonyDetails getInstance(long sdkNativeHandler) {
        synchronized (sInstanceLock) {
            if (mInstance == null) {
                mInstance = new TelephonyDetails(sdkNativeHandler);
            }
            if (mNativeHandler == 0) {
                mInstance = null;
            }
            return mInstance;
        }
    }

    public String carrier() {
        return nativeCarrier(mNativeHandler);
    }

    public String mcc() {
        return nativeMcc(mNativeHandler);
    }

    public String mnc() {
        return nativeMnc(mNativeHandler);
    }

    public String countryCode() {
        return nativeCountryCode(mNativeHandler);
    }

    public String operatorCode() {
        return nativeOperatorCode(mNativeHandler);
    }

    native
    long nativeGetTelephonyDetails(long nativeObj);

    native
    String nativeCarrier(long nativeObj);
    native
    String nativeMcc(long nativeObj);
    native
    String nativeMnc(long nativeObj);
    native
    String nativeCountryCode(long nativeObj);
    native
    String nativeOperatorCode(long nativeObj);

    private static final Object sInstanceLock = new Object();
}
