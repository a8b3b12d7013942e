/*
 * Fetches one of two redirect pages as raw text in the background. openPinView() selects the PIN
 * page and openParentVerifyView() the parent-verification page, each returning the task for
 * chaining. One must be called before the task runs; otherwise action stays -1 and
 * performInBackground throws ApiException code 3. A later call replaces an earlier choice.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.ServerApi;
import com.netease.ntunisdk.oversea.cpt.base.UrlTask;

public class WebViewTask extends UrlTask<StringResponse> {

    private static final int ACTION_PIN = 1;
    private static final int ACTION_PARENT_VERIFY = 2;
    protected String sign;
    protected String sdkUid;

    /**
     * -1 means no page has been chosen yet.
     */
    private int action = -1;

    public WebViewTask(Activity activity, String sign, String sdkUid, Callback<StringResponse> callback) {
        super(activity, callback);
        this.sign = sign;
        this.sdkUid = sdkUid;
    }

    public WebViewTask openPinView() {
        action = ACTION_PIN;
        return this;
    }

    public WebViewTask openParentVerifyView() {
        action = ACTION_PARENT_VERIFY;
        return this;
    }

    @Override
    protected StringResponse performInBackground() throws ApiException {
        if (action == ACTION_PIN) {
            return new ServerApi<StringResponse>().fetch(mActivity, new PinWebRequest(sign, sdkUid));
        } else if (action == ACTION_PARENT_VERIFY) {
            return new ServerApi<StringResponse>().fetch(mActivity, new ParentVerifyWebRequest(sign, sdkUid));
        } else {
            throw new ApiException(3, "no set action");
        }
    }
}
