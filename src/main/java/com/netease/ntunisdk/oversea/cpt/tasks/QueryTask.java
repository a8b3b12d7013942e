/*
 * Runs the account status query in the background. The constructor maps isLogin to the scene text
 * "login" when true and "call" when false. performInBackground then sends a QueryRequest carrying
 * that scene, sign and sdkUid through ServerApi.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.ServerApi;
import com.netease.ntunisdk.oversea.cpt.base.UrlTask;

public class QueryTask extends UrlTask<QueryResponse> {

    protected String sign;
    protected String sdkUid;

    private String scene;

    public QueryTask(Activity activity, String sign, String sdkUid, boolean isLogin, Callback<QueryResponse> callback) {
        super(activity, callback);
        this.sign = sign;
        this.sdkUid = sdkUid;
        this.scene = isLogin ? "login" : "call";
    }

    @Override
    protected QueryResponse performInBackground() throws ApiException {
        return new ServerApi<QueryResponse>().fetch(mActivity, new QueryRequest(sign, sdkUid, scene));
    }
}
