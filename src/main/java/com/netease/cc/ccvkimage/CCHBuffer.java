/*
 * Wraps a native buffer object behind a long handle. The constructor creates it for a width and
 * height, and GetHardwareBuffer and both PushRGBA overloads (byte array or ByteBuffer, each with a
 * stride) pass the handle to native code. Release destroys the object. The static block loads the
 * native library before any native method runs.
 */
package com.netease.cc.ccvkimage;

import android.util.Log;

import com.netease.cc.utils.NativeLibLoader;

import java.nio.ByteBuffer;

public class CCHBuffer {

    static {
        NativeLibLoader.load();
    }

    private long nativeHandle = 0;

    public CCHBuffer(int width, int height) {
        nativeHandle = nCreate(width, height);
        Log.i("CCHBuffer", String.format("Create CCHBuffer %d", nativeHandle));
    }

    public Object GetHardwareBuffer() {
        return nGetHardwareBuffer(nativeHandle);
    }
    public int PushRGBA(byte[] data, int stride) {
        return nPushRGBA(nativeHandle, data, stride);
    }

    /**
     * Zeroing the handle makes a second Release do nothing.
     */
    public void Release() {
        if (nativeHandle!=0){
            nDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    public int PushRGBA(ByteBuffer data, int stride) {
        return nPushRGBABuffer(nativeHandle, data, stride);
    }

    private native long nCreate(int width, int height);

    private native void nDestroy(long handle);

    private native Object nGetHardwareBuffer(long handle);

    private native int nPushRGBA(long handle, byte[] data, int stride);

    private native int nPushRGBABuffer(long handle, ByteBuffer data, int stride);
}
