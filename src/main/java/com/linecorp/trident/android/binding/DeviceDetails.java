/*
 * Read-only device and locale details, obtained from a native handle that is derived from a parent
 * handle. getInstance builds the singleton once and returns null while that handle is 0, so a
 * later call tries again. Each getter passes the shared handle to a native method.
 */
package com.linecorp.trident.android.binding;

public class DeviceDetails {
    private static final String TAG = DeviceDetails.class.getSimpleName();

    private static DeviceDetails mInstance = null;
    /**
     * Static and assigned by the constructor, so it always reflects the most recently built
     * instance.
     */
    private static long mNativeHandler;
    private static final Object sInstanceLock = new Object();

    private DeviceDetails() {
    }

    private DeviceDetails(long parent) {
        mNativeHandler = nativeGetDeviceDetails(parent);
    }

    /**
     * The parent handle is used only when an instance is created; once one exists, calls with a
     * different parent still return the cached instance.
     */
    static DeviceDetails getInstance(long parent) {
        synchronized (sInstanceLock) {
            if (mInstance == null) {
                mInstance = new DeviceDetails(parent);
            }

            if (mNativeHandler == 0) {
                mInstance = null;
                return null;
            }

            return mInstance;
        }
    }

    public String getPlatform() {
        return nativeGetPlatform(mNativeHandler);
    }

    public String getPlatformVersion() {
        return nativeGetPlatformVersion(mNativeHandler);
    }

    public String getManufacturer() {
        return nativeGetManufacturer(mNativeHandler);
    }

    public String getModel() {
        return nativeGetModel(mNativeHandler);
    }

    public String getModelVersion() {
        return nativeGetModelVersion(mNativeHandler);
    }

    public String getDeviceIdentifier() {
        return nativeGetDeviceIdentifier(mNativeHandler);
    }

    public String getLocale() {
        return nativeGetLocale(mNativeHandler);
    }

    public String getLocaleLanguage() {
        return nativeGetLocaleLanguage(mNativeHandler);
    }

    public String getLocaleCountryCode() {
        return nativeGetLocaleCountryCode(mNativeHandler);
    }

    public String getCountryCode() {
        return nativeGetCountryCode(mNativeHandler);
    }

    public String getRegionCode() {
        return nativeGetRegionCode(mNativeHandler);
    }

    /**
     * Static because it runs inside the constructor to produce the handle before any instance
     * method can use it.
     */
    static native long nativeGetDeviceDetails(long nativeHandle);
    native String nativeGetPlatform(long nativeHandle);
    native String nativeGetPlatformVersion(long nativeHandle);
    native String nativeGetManufacturer(long nativeHandle);
    native String nativeGetModel(long nativeHandle);
    native String nativeGetModelVersion(long nativeHandle);
    native String nativeGetDeviceIdentifier(long nativeHandle);
    native String nativeGetLocale(long nativeHandle);
    native String nativeGetLocaleLanguage(long nativeHandle);
    native String nativeGetLocaleCountryCode(long nativeHandle);
    native String nativeGetCountryCode(long nativeHandle);
    native String nativeGetRegionCode(long nativeHandle);
};
