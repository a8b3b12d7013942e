/*
 * Negative codes that connect stores in a Response when an exception replaces a real HTTP status.
 * isLocalConnectError is true only for -107 through -101 inclusive. For example, -105 gives true,
 * while UNKNOWN_ERROR (-199) gives false.
 */
package com.netease.ntunisdk.net;

public class HttpErrorCode {
    public static final int SSL_EXCEPTION = -107;
    public static final int UNSUPPORT_EDENCODING_EXCEPTION = -101;
    public static final int PROTOCOL_EXCEPTION = -102;
    public static final int ILLEGAL_ACCESS_ERROR = -103;
    public static final int NULL_POINTER_EXCEPTION = -104;
    public static final int IO_EXCEPTION = -105;
    public static final int ILLEGAL_STATE_EXCEPTION = -106;
    public static final int UNKNOWN_ERROR = -199;

    public static boolean isLocalConnectError(int errorCode) {
        return errorCode <= UNSUPPORT_EDENCODING_EXCEPTION && errorCode >= SSL_EXCEPTION;
    }
}
