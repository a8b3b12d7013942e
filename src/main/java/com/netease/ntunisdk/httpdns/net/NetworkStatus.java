/*
 * Lazily created singleton whose change method empties the Filter's cached Result map when the
 * network changes, so results cached on the old network are not reused. It holds the map's monitor
 * while clearing, so other code that synchronizes on the same map object waits for the clear to
 * finish.
 */
package com.netease.ntunisdk.httpdns.net;

import android.content.Context;

import com.netease.ntunisdk.httpdns.Filter;
import com.netease.ntunisdk.httpdns.Result;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.Map;

public class NetworkStatus {

    private static final String TAG = "NetworkStatus";
    private static NetworkStatus sNetworkStatus;

    private NetworkStatus(){}
    public static NetworkStatus getInstance(){
        if(sNetworkStatus == null){
            sNetworkStatus = new NetworkStatus();
        }
        return sNetworkStatus;
    }

    //网络状态变化
    //清空缓存
    public void change(Context context){
        LogUtil.i(TAG + " [change] 网络发生变化，清除所有缓存");
        Map<String, Result> resultMap =  Filter.getInstance().getmResultMap();
        synchronized (resultMap){
            if(resultMap != null){
                Filter.getInstance().clearResultMap();
            }
        }
    }
}
