package com.mediatek.magt;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The extension part of the service: a client registers, then gets the extension binder.
 */
public interface MAGTServiceConnection {
    /**
     * Call this before getBinder for the same client.
     */
    int register(String packageName, String appSign, SystemInit init) throws RemoteException;

    IBinder getBinder(int flag) throws RemoteException;
}
