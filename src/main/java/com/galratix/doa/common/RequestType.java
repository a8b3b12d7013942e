/*
 * Pairs each connect API call with its path segment, which is read through getType rather than
 * name().
 */
package com.galratix.doa.common;

/**
 * connect API のパス (ベースURL .../connect/v1/ の後ろ).
 */
public enum RequestType {
    TOKEN("token"),
    ISSUE_SESSION_ID("issue_session_id");

    private final String type;

    RequestType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
