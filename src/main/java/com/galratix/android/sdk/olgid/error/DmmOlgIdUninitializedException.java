/*
 * Unchecked exception that extends DmmOlgIdRuntimeException. Like its sibling initialize
 * exception, it adds no fields or behavior, and each constructor passes message and cause straight
 * to the base class.
 */
package com.galratix.android.sdk.olgid.error;

public class DmmOlgIdUninitializedException extends DmmOlgIdRuntimeException {
    private static final long serialVersionUID = -2809592287305724690L;

    public DmmOlgIdUninitializedException() {
    }

    public DmmOlgIdUninitializedException(String message) {
        super(message);
    }

    public DmmOlgIdUninitializedException(String message, Throwable cause) {
        super(message, cause);
    }

    public DmmOlgIdUninitializedException(Throwable cause) {
        super(cause);
    }
}
