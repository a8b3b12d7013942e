/*
 * Singleton Java face of a native open chat service. Constructing it loads the native library and
 * stores the handle that native code returns in a static field. Each public operation passes that
 * handle and the caller's listener to a static native method, so results arrive through the
 * listener rather than a return value. getInstance hands out the object only while that handle is
 * nonzero.
 */
package com.linecorp.trident.android.openchat.binding;

import com.linecorp.trident.android.binding.CallBackListener3;
import com.linecorp.trident.android.binding.DebugLevel;
import com.linecorp.trident.android.binding.IService;
import com.linecorp.trident.android.binding.ServiceType;

public class OpenChatService implements IService {

    public class OpenChatServiceError {
        public static final int InvalidParameterError = -63489;
        public static final int UserCanceledError = -63490;
        public static final int InvalidCredentialError = -63488;
    }

    private static final String TAG = OpenChatService.class.getSimpleName();
    private static final Object sInstanceLock = new Object();
    private static OpenChatService mInstance = null;
    /**
     * Shared across calls; zero means native code returned no service, and getInstance then treats
     * the singleton as unusable.
     */
    private static long mNativeHandler;

    /**
     * Callers must handle null; after a zero handle the instance is dropped, so the next call
     * constructs again and retries the native lookup.
     */
    static OpenChatService getInstance() {
        synchronized (sInstanceLock) {
            if (mInstance == null) {
                mInstance = new OpenChatService();
            }

            if (mNativeHandler != 0) {
                return mInstance;
            } else {
                mInstance = null;
                return null;
            }
        }
    }

    private OpenChatService() {
        System.loadLibrary("trident_openchat_java");
        mNativeHandler = nativeGetOpenChatService();
    }

    public ServiceType type() {
        return ServiceType.ServiceOpenChat;
    }

    public void setDebugLevel(DebugLevel dbgLevel) {
        nativeOpenChatSetDebugLevel(mNativeHandler, dbgLevel.getValue());
    }

    public void checkTermsAgreementStatus(CallBackListener3<Boolean, Boolean, com.linecorp.trident.android.binding.Error> listener) {
        nativeOpenChatCheckTermsAgreementStatus(mNativeHandler, listener);
    }

    public void openTerms(CallBackListener3<Boolean, Boolean, com.linecorp.trident.android.binding.Error> listener) {
        nativeOpenChatOpenTerms(mNativeHandler, listener);
    }

    private native long nativeGetOpenChatService();

    static native void nativeOpenChatSetDebugLevel(long ptr, int dbgLevel);

    static native void nativeOpenChatCheckTermsAgreementStatus(long ptr, CallBackListener3 listener);

    static native void nativeOpenChatOpenTerms(long ptr, CallBackListener3 listener);

}
