/*
 * Holds either a value or an error. The data constructor sets success and code 0; the error one
 * sets success false and data null.
 */
package com.netease.ntunisdk.oversea.cpt.base;

public final class Result<T> {

    public boolean success;
    public T data;
    public int code;
    public String message;

    /**
     * Result(null) still counts as success, so check success rather than data.
     */
    public Result(T data) {
        this.data = data;
        this.success = true;
        this.code = 0;
        this.message = null;
    }

    public Result(int errorCode, String message) {
        this.code = errorCode;
        this.message = message;
        this.data = null;
        this.success = false;
    }
}
