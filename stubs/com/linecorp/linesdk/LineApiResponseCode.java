// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. How a call ended.
package com.linecorp.linesdk;

/**
 * Unlike the LINE SDK, there is no SERVER_ERROR or INTERNAL_ERROR code.
 */
public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    NETWORK_ERROR
}
