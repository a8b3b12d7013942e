package com.netease.ntunisdk.httpdns.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

/**
 * Registered by HttpDNSProxy.init for CONNECTIVITY_CHANGE: cached results are dropped when the
 * network changes.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "ConnectionChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG + " [onReceive] action=" + intent.getAction());
        // The action is only logged, not filtered; every broadcast received goes on to change.
        NetworkStatus.getInstance().change(context);
    }
}
