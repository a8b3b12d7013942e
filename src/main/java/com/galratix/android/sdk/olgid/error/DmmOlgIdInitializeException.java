/*
 * Unchecked exception that extends DmmOlgIdRuntimeException, so callers can catch it alone or
 * through that base. Each constructor forwards its message and cause unchanged.
 */
package com.galratix.android.sdk.olgid.error;

public class DmmOlgIdInitializeException extends DmmOlgIdRuntimeException {
    private static final long serialVersionUID = -7712616599260946709L;

    public DmmOlgIdInitializeException() {
    }

    public DmmOlgIdInitializeException(String message) {
        super(message);
    }

    public DmmOlgIdInitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DmmOlgIdInitializeException(Throwable cause) {
        super(cause);
    }
}
