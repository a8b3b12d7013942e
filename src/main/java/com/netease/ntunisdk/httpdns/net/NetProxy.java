/*
 * Lazily created singleton that runs one request through NetCenter.excute and then gives the
 * response back to that same request's handle method, so sendRequest returns only after handle has
 * returned.
 */
package com.netease.ntunisdk.httpdns.net;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

/**
*
*统一处理网络请求
*
*/
public class NetProxy {

    private static final String TAG = "Net_Proxy";
    private static NetProxy mNetproxy;

    private NetProxy() {}

    public static NetProxy getInstance() {
        if (mNetproxy == null)
            mNetproxy = new NetProxy();
        return mNetproxy;
    }

    public void sendRequest(NetRequest request) {
        LogUtil.i("NetProxy [sendRequest]");
        NetResponse response = NetCenter.excute(request);//发起网络请求
        request.handle(response);//处理结果
    }
}
