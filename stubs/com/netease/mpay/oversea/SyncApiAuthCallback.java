// Stands in for a callback of the oversea sign-in SDK (com.netease.mpay.oversea), which is not to be had: the
// credentials of a third-party sign-in, or why there are none.
package com.netease.mpay.oversea;

import java.util.Set;

public interface SyncApiAuthCallback {
    void onSuccess(String userKey, String accessToken, Set<String> grantedPermissions);

    void onFailure(int code);
}
