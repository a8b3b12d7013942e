package com.netease.cc.exception;

/**
 * A recording step that failed, with the error code the record engine reports.
 */
public class RecordException extends Exception {
    /**
     * One of the Constants.GameRecordStateCode values the capture sources throw.
     */
    private final int errorCode;

    public RecordException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
