/*
 * Unchecked base for the initialize and uninitialized exceptions. Its constructors forward message
 * and cause to RuntimeException, so throwing any of them needs no throws clause.
 */
package com.galratix.android.sdk.olgid.error;

public class DmmOlgIdRuntimeException extends RuntimeException {
    private static final long serialVersionUID = -5871044872630130967L;

    public DmmOlgIdRuntimeException() {
    }

    public DmmOlgIdRuntimeException(String message) {
        super(message);
    }

    public DmmOlgIdRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public DmmOlgIdRuntimeException(Throwable cause) {
        super(cause);
    }
}
