/*
 * Holds the age-verification result: the base code and msg plus has_passed and verify_url as
 * parsed by AgeVerifyRequest, which default to 0 and empty when absent.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;

public class AgeVerifyResponse extends BaseResponse {
    public int hasPassed;
    public String verifyUrl;

    public AgeVerifyResponse(int code, String msg, int hasPassed, String verifyUrl) {
        super(code, msg);
        this.hasPassed = hasPassed;
        this.verifyUrl = verifyUrl;
    }
}
