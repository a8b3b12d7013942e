/*
 * Per-request result holder that handlers fill and UniCcMomentImpl copies into the reply JSON.
 */
package com.netease.ntunisdk.ccmomentsdk;

public class UniCallbackInfo {

    /**
     * 是否需要立即回调；false - 需要调用方业务自定义回调
     */
    public boolean callbackNow;
    public int respCode;
    public String respMsg;
    public int errorCode;
    public String errorMsg = "";

    public UniCallbackInfo() {
        callbackNow = true;
    }

}
