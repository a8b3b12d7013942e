/*
 * Sends one request: builds its URL, method, headers and fields, passes them to
 * UrlConnectImpl.connect, and returns dispatchResp's result or throws its ApiException.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.app.Activity;

public class ServerApi<T> {

    public T fetch(Activity activity, AbstractRequest<T> request) throws ApiException {
        return request.dispatchResp(activity, UrlConnectImpl.connect(request.getURL(), request.getMethod(), request.createHeaders(activity), request.createDatas(activity)));
    }
}
