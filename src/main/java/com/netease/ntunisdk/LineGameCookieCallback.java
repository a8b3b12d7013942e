/*
 * Callback pair that reports either a result with a token, or an error code with a message.
 */
package com.netease.ntunisdk;

public interface LineGameCookieCallback {

    void onSuccess(String result, String token);

    void onFailure(int code, String msg);
}
