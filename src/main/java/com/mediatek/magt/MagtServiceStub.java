package com.mediatek.magt;

import android.os.IBinder;

/**
 * The binder contract of the "magt" service: its interface descriptor and first call code.
 */
final class MagtServiceStub {
    /**
     * Written first in every call of MagtServiceProxy.
     */
    static final String DESCRIPTOR = "com.mediatek.magt.IMagtService";
    /** Call n of the service is transaction token + n, in the order of MagtServiceProxy. */
    static int token = IBinder.FIRST_CALL_TRANSACTION;
}
