/*
 * Holds the account query result: the base code and msg plus minorStatus, needVerify and
 * verifyUrl, set in the constructor from the values QueryRequest parsed.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;

public class QueryResponse extends BaseResponse {

    public int minorStatus;
    public int needVerify;
    public String verifyUrl;

    public QueryResponse(int code, String msg, int minorStatus, int needVerify, String verifyUrl) {
        super(code, msg);
        this.minorStatus = minorStatus;
        this.verifyUrl = verifyUrl;
        this.needVerify = needVerify;
    }
}
