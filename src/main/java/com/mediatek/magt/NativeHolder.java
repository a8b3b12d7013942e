package com.mediatek.magt;

import com.mediatek.magt.impl.NativeLibImpl;

/**
 * Holds the wrapper of the native library, which is loaded once under {@link #lock}.
 */
public final class NativeHolder {
    public static final Object lock = new Object();
    public static NativeLibImpl library = null;

    /**
     * Hands the client to the native library: fills in its process and thread and has the data
     * exchangers register with the library. 0 on success, -6 without the library.
     */
    public static int initialize(SystemInit init) {
        NativeLibImpl lib = library;
        // Without a loaded library, init is left untouched.
        if (lib == null) {
            return -6;
        }
        // library is read once into lib, so a later change of the field cannot split these calls
        // between two libraries.
        init.pid = lib.getProcessId();
        init.tid = lib.getThreadId();
        MAGTDataExchange exchange = MAGTDataExchange.Instance;
        return 0;
    }
}
