/*
 * Carries the purchase-limit result: the base code and msg plus the url taken from redirect_uri.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;

public class PayLimitResponse extends BaseResponse {
    public String url;

    public PayLimitResponse(int code, String msg, String url) {
        super(code, msg);
        this.url = url;
    }
}
