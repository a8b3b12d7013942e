/*
 * Background task for revoking the login. It keeps the sign and sdkUid passed in, and when run it
 * builds a RevokeAuthRequest from them and fetches it through ServerApi. The resulting
 * BaseResponse, holding code and msg, goes back to the UrlTask base.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.ServerApi;
import com.netease.ntunisdk.oversea.cpt.base.UrlTask;

public class RevokeAuthTask extends UrlTask<BaseResponse> {

    protected String sign;
    protected String sdkUid;

    public RevokeAuthTask(Activity activity, String sign, String sdkUid, Callback<BaseResponse> callback) {
        super(activity, callback);
        this.sign = sign;
        this.sdkUid = sdkUid;
    }

    @Override
    protected BaseResponse performInBackground() throws ApiException {
        return new ServerApi<BaseResponse>().fetch(mActivity, new RevokeAuthRequest(sign, sdkUid));
    }
}
