/*
 * Background task that starts the purchase-limit flow. It keeps the sign and sdkUid given to the
 * constructor. In performInBackground it fetches a new PayLimitRequest built from them through
 * ServerApi and returns the parsed PayLimitResponse to the UrlTask base.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.ServerApi;
import com.netease.ntunisdk.oversea.cpt.base.UrlTask;

public class PayLimitTask extends UrlTask<PayLimitResponse> {

    protected String sign;
    protected String sdkUid;

    public PayLimitTask(Activity activity, String sign, String sdkUid, Callback<PayLimitResponse> callback) {
        super(activity, callback);
        this.sign = sign;
        this.sdkUid = sdkUid;
    }

    @Override
    protected PayLimitResponse performInBackground() throws ApiException {
        return new ServerApi<PayLimitResponse>().fetch(mActivity, new PayLimitRequest(sign, sdkUid));
    }
}
