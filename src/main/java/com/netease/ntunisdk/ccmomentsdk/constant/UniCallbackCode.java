/*
 * Response codes and error codes; the error group reuses 1 and 2, so a number must be read with
 * the field it came from.
 */
package com.netease.ntunisdk.ccmomentsdk.constant;

public interface UniCallbackCode {
    int respSuccess = 0;
    int respNoMethodId = 1;
    int respParamError = 2;
    int respInitError = 3;
    int respNoPermission = 4;
    int respUnsupportedAndroidVersion = 998;
    int respException = 999;

    int errorMediaProjection = 1;
    int errorTranscodeFailed = 2;
}
