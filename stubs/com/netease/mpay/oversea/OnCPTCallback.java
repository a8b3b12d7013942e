// Stands in for the callback type of the oversea sign-in SDK (com.netease.mpay.oversea), which is
// not to be had: the answer of MpayOverseaApi.openCPT.
package com.netease.mpay.oversea;

public interface OnCPTCallback {
    void onFailed(int code, String msg);

    void onSuccess(String mpayUid, String serverId, String token);
}
