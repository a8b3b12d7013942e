/*
 * Mutable bean for one role's identity (device id, role id, server and account id) plus free-form
 * extraData. Every field starts null and has a plain getter and setter.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

/**
 * The logged-in role; WidgetUtil keeps it in prefs and the requests copy it.
 */
public class WidgetRoleInfo {
    private String udid;
    private String roleId;
    private String server;
    private String accountId;
    /**
     * Held by reference: setExtraData and getExtraData hand the same JSONObject back and forth, so
     * later edits by the caller show through.
     */
    private JSONObject extraData;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }
}
