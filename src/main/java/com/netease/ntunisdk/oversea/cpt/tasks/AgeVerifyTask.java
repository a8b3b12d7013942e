/*
 * Runs the age-verification query as a UrlTask. The constructor stores the credentials and
 * ignorePrev, and the callback goes to the UrlTask base. When the task runs, performInBackground
 * builds a fresh AgeVerifyRequest from the stored values, fetches it through ServerApi and returns
 * the parsed AgeVerifyResponse.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.ServerApi;
import com.netease.ntunisdk.oversea.cpt.base.UrlTask;

public class AgeVerifyTask extends UrlTask<AgeVerifyResponse> {

    protected String sign;
    protected String sdkUid;
    private int ignorePrev;

    public AgeVerifyTask(Activity activity, String sign, String sdkUid, int ignorePrev, Callback<AgeVerifyResponse> callback) {
        super(activity, callback);
        this.sign = sign;
        this.sdkUid = sdkUid;
        this.ignorePrev = ignorePrev;
    }

    @Override
    protected AgeVerifyResponse performInBackground() throws ApiException {
        return new ServerApi<AgeVerifyResponse>().fetch(mActivity, new AgeVerifyRequest(sign, sdkUid, ignorePrev));
    }
}
