// Stands in for the DOA library's connect error class (not in the tree, not served): an error code
// and the message shown for it.
package com.galratix.doa.connect;

public class ApiError {

    private final String errorCode;
    private final String errorMessage;

    public ApiError(final String errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
