/*
 * Converts an HTTP status code into outcome flags and one of the ERROR_* result codes, and keeps
 * the response body alongside. The constructor stores the status and body and calls parseCode
 * once. A 2xx status maps to SUCCESS, a status below -100 to ERROR_NETWORK_LOCAL, and every other
 * status to ERROR_SERVER, with isRedirect or isContinue also set for 3xx and 1xx.
 */
package com.netease.ntunisdk.openchat;

public class ApiResult {
    public static final int ERROR_INVALID_TOKEN = 6;
    public static final int ERROR_NETWORK_LOCAL = 1;
    public static final int ERROR_PARAMS = 3;
    public static final int ERROR_REQUIRE_LOGIN = 5;
    public static final int ERROR_REQUIRE_PERMISSION = 4;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_UNKNOWN_METHOD = 9;
    public static final int SUCCESS = 0;
    public int code;
    public String data;
    public boolean isContinue;
    public boolean isLocalError;
    public boolean isRedirect;
    public boolean isSuccess;
    public int statusCode;

    public ApiResult(int statusCode2, String data2) {
        this.statusCode = statusCode2;
        parseCode(statusCode2);
        this.data = data2;
    }

    /**
     * The branches are checked in order, and the fourth catches everything outside 100–499. For
     * example, 503 passes over the 2xx, 3xx and 4xx checks and lands there because it is at least
     * 200, so the result is code 2 with isSuccess false.
     */
    public void parseCode(int statusCode2) {
        if (statusCode2 >= 200 && statusCode2 < 300) {
            this.isSuccess = true;
            this.code = 0;
        } else if (statusCode2 >= 300 && statusCode2 < 400) {
            this.isRedirect = true;
            this.isSuccess = false;
            this.code = 2;
        } else if (statusCode2 >= 400 && statusCode2 < 500) {
            this.isSuccess = false;
            this.code = 2;
        } else if (statusCode2 < 100 || statusCode2 >= 200) {
            this.code = 2;
            this.isSuccess = false;
        } else {
            this.isContinue = true;
            this.isSuccess = false;
            this.code = 2;
        }
        // This check runs after the range checks, so a status such as -150 first takes the
        // below-100 branch and is then overridden to code 1. Values from -100 up to 99 stay at
        // code 2.
        if (statusCode2 < -100) {
            this.isLocalError = true;
            this.isSuccess = false;
            this.code = 1;
        }
    }
}
