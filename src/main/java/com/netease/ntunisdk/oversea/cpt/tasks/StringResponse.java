/*
 * Wraps a reply body as plain text for the redirect requests and exposes it only through
 * getResult, without parsing.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import com.netease.ntunisdk.oversea.cpt.base.Response;

public class StringResponse extends Response {
    private String result;

    public StringResponse(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
