/*
 * Java front for a native graph library. A process-wide singleton loads the library and keeps the
 * native handle, and each public method forwards that handle plus its arguments unchanged to a
 * static native method. Calls return at once, and results and errors arrive later through the
 * supplied listener. getInstance must succeed before any request, since the handle is set only
 * during construction.
 */
package com.linecorp.trident.android.graph.binding;

import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.CallBackListener3;
import com.linecorp.trident.android.binding.DebugLevel;
import com.linecorp.trident.android.binding.Error;
import com.linecorp.trident.android.binding.IService;
import com.linecorp.trident.android.binding.ServiceType;

import java.util.Vector;

public class GraphService implements IService {
    private static final String TAG = GraphService.class.getSimpleName();
    /**
     * Shared singleton, read and written only under sInstanceLock in getInstance.
     */
    private static GraphService mInstance = null;
    /**
     * Native handle from nativeGetGraphService, where zero means the native side gave no service;
     * every forwarded call sends this value as is.
     */
    private static long mNativeHandler;
    /**
     * Largest page size for the offset/limit calls. The wrappers below do not check it or
     * GRAPH_OFFSET_MIN, so callers keep their arguments within range.
     */
    public static final int GRAPH_LIMIT_MAX = 500;
    public static final int GRAPH_OFFSET_MIN = 0;

    /**
     * Error codes specific to this service, far below the GraphError range.
     */
    public class GraphServiceError {
        /**
         * Invalid credential
         */
        public static final int InvalidCredentialError = -62464;
        /**
         * Invalid parameter
         */
        public static final int InvalidParameterError = -62465;
    }
    private static final Object sInstanceLock = new Object();

    /**
     * Instance method, called once per construction to obtain the native handle.
     */
    private native long nativeGetGraphService();
    static native void nativeGraphGetProfile(long nativeHandler, CallBackListener3<Boolean, UserProfile, Error> listener);
    static native void nativeGraphGetUserProfilesByUserKeys(long nativeHandler, Vector<String> userKeys, CallBackListener3<Boolean, Vector<UserProfile>, Error> listener);
    static native void nativeGraphGetGameFriendsByUserKeys(long nativeHandler, Vector<String> userKeys, CallBackListener3<Boolean, Vector<UserProfile>, Error> listener);
    static native void nativeGraphGetGameFriends(long nativeHandler, int offset, int limit, CallBackListener3<Boolean, GraphProfileResponse, Error> listener);
    static native void nativeGraphGetNonGameFriends(long nativeHandler, int offset, int limit, CallBackListener3<Boolean, GraphProfileResponse, Error> listener);
    static native void nativeGraphGetGameFriendUserKeys(long nativeHandler, int offset, int limit, CallBackListener3<Boolean, GraphKeyResponse, Error> listener);
    static native void nativeGraphSendMessage(long nativeHandler, Vector<String> userKeys, String message, CallBackListener2<Boolean, Error> listener);
    static native void nativeGraphSetDebugLevel(long nativeHandler, int level);

    private GraphService(){
        // The library must be loaded before the native call on the next line, or that call fails
        // with UnsatisfiedLinkError.
        System.loadLibrary("trident_graph_java");
        mNativeHandler = nativeGetGraphService();
    }

    static GraphService getInstance() {
        synchronized (sInstanceLock) {
            if (mInstance == null) {
                mInstance = new GraphService();
            }
            // A zero handle discards the instance and returns null, so the next call builds a
            // fresh instance and tries again.
            if (mNativeHandler == 0) {
                mInstance = null;
                return null;
            }
            return mInstance;
        }
    }

    @Override
    public ServiceType type() {
        return ServiceType.ServiceGraph;
    }

    public void getUserProfiles(Vector<String> userKeys, CallBackListener3<Boolean, Vector<UserProfile>, Error> listener) {
        nativeGraphGetUserProfilesByUserKeys(mNativeHandler, userKeys, listener);
    }

    public void getProfile(CallBackListener3<Boolean, UserProfile, Error> listener) {
        nativeGraphGetProfile(mNativeHandler, listener);
    }

    public void getGameFriends(Vector<String> userKeys, CallBackListener3<Boolean, Vector<UserProfile>, Error> listener) {
        nativeGraphGetGameFriendsByUserKeys(mNativeHandler, userKeys, listener);
    }

    /**
     * Paged variant: offset and limit pass straight through, and the page arrives as a
     * GraphProfileResponse carrying offset, limit, count and total.
     */
    public void getGameFriends(int offset, int limit, CallBackListener3<Boolean, GraphProfileResponse, Error> listener) {
        nativeGraphGetGameFriends(mNativeHandler, offset, limit, listener);
    }

    public void getNonGameFriends(int offset, int limit, CallBackListener3<Boolean, GraphProfileResponse, Error> listener) {
        nativeGraphGetNonGameFriends(mNativeHandler, offset, limit, listener);
    }

    public void getGameFriendUserKeys(int offset, int limit, CallBackListener3<Boolean, GraphKeyResponse, Error> listener) {
        nativeGraphGetGameFriendUserKeys(mNativeHandler, offset, limit, listener);
    }

    /**
     * The listener receives only a Boolean and an Error, with no data payload.
     */
    public void sendMessage(Vector<String> userKeys, String message, CallBackListener2<Boolean, Error> listener) {
        nativeGraphSendMessage(mNativeHandler, userKeys, message, listener);
    }

    public void setDebugLevel(DebugLevel level) {
        // Sends the enum's getValue number, not its ordinal.
        nativeGraphSetDebugLevel(mNativeHandler, level.getValue());
    }
}
