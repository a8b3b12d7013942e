/*
 * Holds a handle to a native image created from a context handle, a width and a height; a zero
 * handle marks failed creation or a completed release. When the handle is zero, both getters log
 * an error and return null or 0 instead of calling native code.
 */
package com.netease.cc.ccvkimage;

import android.util.Log;

import com.netease.cc.utils.NativeLibLoader;

import java.util.Locale;

public class CCVkImage {

    static{
        NativeLibLoader.load();
    }

    private long nativeHandle = 0;

    /**
     * A failed creation does not throw; it shows only as a zero handle, logged as "Error".
     */
    public CCVkImage(long vkContext, int width, int height) {
        nativeHandle = nCreate(vkContext, width, height);

        Log.i("CCVkImage", String.format(Locale.US, "New CCVkImage Native Handle-0x%x %s",
                nativeHandle, (nativeHandle==0)?"Error":"Suc"));
    }

    public Object GetHardwareBuffer() {
        if (0 == nativeHandle) {
            Log.e("CCVkImage", String.format(Locale.US, "Error GetHardwareBuffer NativeHandle-%d",
                    nativeHandle));
            return null;
        }
        return nGetHardwareBuffer(nativeHandle);
    }
    
    public long GetVkImage() {
        if (0 == nativeHandle) {
            Log.e("CCVkImage", String.format(Locale.US, "Error GetVkImage NativeHandle-%d",
                    nativeHandle));
            return 0;
        }
        return nGetVkImage(nativeHandle);
    }

    /**
     * Zeroing the handle makes a repeat Release a no-op and sends later getter calls into their
     * error path.
     */
    public void Release() {
        if (nativeHandle != 0) {
            nDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    //for vk
    public native long nCreate(long param1, int param2, int param3);

    public native void nDestroy(long param1);

    public native Object nGetHardwareBuffer(long param1);

    public native long nGetVkImage(long param1);
}
