/*
 * Performs one of two PIN calls in the background, chosen before the task runs. reset() selects
 * the reset request, and verify() selects verification with the given pin and scene; both return
 * the task so they can be chained after the constructor. If neither is called, action stays -1 and
 * performInBackground throws ApiException code 3 without sending anything. If both are called, the
 * later choice wins.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;

import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.ServerApi;
import com.netease.ntunisdk.oversea.cpt.base.UrlTask;

public class PinTask extends UrlTask<BaseResponse> {

    private static final int ACTION_RESET = 1;
    private static final int ACTION_VERIFY = 2;
    protected String sign;
    protected String sdkUid;

    /**
     * -1 means no action has been chosen.
     */
    private int action = -1;

    private String pin;
    private String scene;

    public PinTask(Activity activity, String sign, String sdkUid, Callback<BaseResponse> callback) {
        super(activity, callback);
        this.sign = sign;
        this.sdkUid = sdkUid;
    }

    public PinTask reset() {
        action = ACTION_RESET;
        return this;
    }

    /**
     * pin and scene are stored only here and are passed unchanged to VerifyPinRequest.
     */
    public PinTask verify(String pin, String scene) {
        action = ACTION_VERIFY;
        this.pin = pin;
        this.scene = scene;
        return this;
    }

    @Override
    protected BaseResponse performInBackground() throws ApiException {
        if (action == ACTION_RESET) {
            return new ServerApi<BaseResponse>().fetch(mActivity, new ResetPinRequest(sign, sdkUid));
        } else if (action == ACTION_VERIFY) {
            return new ServerApi<BaseResponse>().fetch(mActivity, new VerifyPinRequest(sign, sdkUid, pin, scene));
        } else {
            throw new ApiException(3, "no set action");
        }
    }

}
