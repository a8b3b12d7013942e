// Stands in for the API object of the oversea sign-in SDK (com.netease.mpay.oversea), which is not
// to be had. There is no sign-in service behind it: no account is ever signed in here.
package com.netease.mpay.oversea;

import android.content.Context;

public class MpayOverseaApi {

    /** openCPT's failure code: no account is signed in. */
    public static final int CODE_NOT_LOGIN = 1;

    public MpayOverseaApi(Context context) {
    }

    /**
     * Opens the signed-in account's age registration. With no account signed in it fails at once.
     */
    public void openCPT(OnCPTCallback callback) {
        callback.onFailed(CODE_NOT_LOGIN, "no account signed in");
    }
}
