package com.netease.ntunisdk.httpdns.callback;

import com.netease.ntunisdk.httpdns.Call;
import com.netease.ntunisdk.httpdns.Result;

/**
 * Called by a Call when its lookup is over; the Task caches the result and tells its user.
 */
public interface TaskCallback {
    /**
     * The call is passed so the Task knows which lookup finished.
     */
    void onResult(int code, Call call, Result result);
}
