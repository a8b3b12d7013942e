/*
 * Request body model holding the fields the widget requests share. Either constructor fills a
 * subset of the fields, and toJSON turns them all into one fastjson object.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Fields shared by the widget requests. Unset fields are left out of the JSON text; the token in it
 * is the signing secret that HttpUtil reads back.
 */
public class BaseRequestParam {
    protected String gameId;
    protected String token;
    protected String orderId;
    protected String version;
    protected String server;
    protected String roleId;
    protected String udid;
    protected String widgetId;
    protected String widgetSize;
    /**
     * Stays "android" after the first constructor; the second constructor overwrites it with its
     * argument, even if that argument is null.
     */
    protected String platform = "android";
    protected JSONObject extraData;

    /**
     * Leaves server, roleId, udid, widgetId, widgetSize and extraData null; being protected, they
     * can be set by subclasses or by classes in the same package.
     */
    public BaseRequestParam(String gameId, String token, String orderId, String version) {
        this.gameId = gameId;
        this.token = token;
        this.orderId = orderId;
        this.version = version;
    }

    /**
     * Takes no version, so version stays null on this path.
     */
    public BaseRequestParam(String gameId, String token, String orderId, String server, String roleId, String widgetId, String widgetSize, String platform) {
        this.gameId = gameId;
        this.token = token;
        this.orderId = orderId;
        this.server = server;
        this.roleId = roleId;
        this.widgetId = widgetId;
        this.widgetSize = widgetSize;
        this.platform = platform;
    }

    /**
     * Builds a new object on each call, so edits to the result do not change these fields;
     * extraData is put by reference, so the caller's object is shared.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("gameId", gameId);
        json.put("token", token);
        json.put("orderId", orderId);
        json.put("version", version);
        json.put("server", server);
        json.put("roleId", roleId);
        json.put("udid", udid);
        json.put("widgetId", widgetId);
        json.put("widgetSize", widgetSize);
        json.put("platform", platform);
        json.put("extraData", extraData);
        return json;
    }
}
