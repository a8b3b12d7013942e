// Stands in for a callback of the oversea sign-in SDK (com.netease.mpay.oversea), which is not to be had: whether
// the third-party sign-in of the given type is still valid.
package com.netease.mpay.oversea;

public interface CheckApiAuthCallback {
    void isAuthValid(int type, boolean valid);
}
