/*
 * Checked base exception for the olgid package. Its four constructors forward an optional message
 * and cause to Exception unchanged.
 */
package com.galratix.android.sdk.olgid.error;

public class DmmOlgIdException extends Exception {
    private static final long serialVersionUID = -4912532343490746863L;

    public DmmOlgIdException() {
    }

    public DmmOlgIdException(String message) {
        super(message);
    }

    public DmmOlgIdException(String message, Throwable cause) {
        super(message, cause);
    }

    public DmmOlgIdException(Throwable cause) {
        super(cause);
    }
}
