// Stands in for the binder interface of MediaTek's MAGT extension service (not available).
// Stub.asInterface gives the extension behind a binder of this process, else none.
package com.mediatek.magtext;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMagtExtension extends IInterface {
    String DESCRIPTOR = "com.mediatek.magtext.IMagtExtension";

    IBinder GetEventReceiver(String key) throws RemoteException;

    int RegisterEventCallback(IAppEventCallback callback) throws RemoteException;

    int UnregisterEventCallback(IAppEventCallback callback) throws RemoteException;

    int RegisterEventService(String key, IBinder callback) throws RemoteException;

    int UnregisterEventService(String appId) throws RemoteException;

    int Release() throws RemoteException;

    void SendConfigData(String key, String value) throws RemoteException;

    final class Stub {
        public static IMagtExtension asInterface(IBinder binder) {
            IInterface local = binder != null ? binder.queryLocalInterface(DESCRIPTOR) : null;
            return local instanceof IMagtExtension ? (IMagtExtension) local : null;
        }
    }
}
