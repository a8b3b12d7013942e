/*
 * Package-private contract: URL, method, headers and body fields to send, plus parseResp and
 * dispatchResp to turn the reply into a result.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

interface Request<T> {

    HashMap<String, String> createDatas(Context context);

    String getMethod();

    T parseResp(Activity activity, Response response) throws ApiException;

    T dispatchResp(Activity activity, Response response) throws ApiException;

    String getURL();

    HashMap<String, String> createHeaders(Context context);
}
