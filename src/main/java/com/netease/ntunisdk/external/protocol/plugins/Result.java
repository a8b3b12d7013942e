/*
 * Holds an outcome: a JSON payload means success with code 0 and an empty message, while a code
 * and message mean failure.
 */
package com.netease.ntunisdk.external.protocol.plugins;

import org.json.JSONObject;

public class Result {
    private boolean isSuccess;
    private JSONObject data;
    private final int code;
    private final String msg;

    public Result(JSONObject json) {
        this.data = json;
        this.isSuccess = true;
        this.code = 0;
        this.msg = "";
    }

    /**
     * Failure form; data is left null.
     */
    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
        this.isSuccess = false;
    }

    public boolean isSuccess() {
        return this.isSuccess;
    }
}
