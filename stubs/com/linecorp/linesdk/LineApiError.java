// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. Why a call failed.
package com.linecorp.linesdk;

public class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
