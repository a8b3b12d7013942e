/*
 * Describes a put_data request that carries a widgetInfo JSON payload on top of the
 * BaseRequestParam fields. The request field defaults to "put_data". setParam fills in role and
 * widget details together with the payload, and toJSON adds both the request and widgetInfo keys
 * to the parent's JSON.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

public class PutDataParam extends BaseRequestParam {

    private String request = "put_data";
    private JSONObject widgetInfo;

    public PutDataParam(String gameId, String token, String orderId, String version) {
        super(gameId, token, orderId, version);
    }

    /**
     * The request argument replaces the "put_data" default, so passing null sends a null request.
     */
    public PutDataParam(String gameId, String token, String orderId, String server, String roleId, String widgetId, String widgetSize, String platform, String request, JSONObject widgetInfo) {
        super(gameId, token, orderId, server, roleId, widgetId, widgetSize, platform);
        this.request = request;
        this.widgetInfo = widgetInfo;
    }

    /**
     * Same copy as in GetDataParam, plus the payload. It overwrites any constructor values for the
     * shared fields.
     */
    public void setParam(WidgetRoleInfo widgetRoleInfo, String widgetId, String widgetSize, JSONObject widgetInfo) {
        this.server = widgetRoleInfo.getServer();
        this.roleId = widgetRoleInfo.getRoleId();
        this.udid = widgetRoleInfo.getUdid();
        this.extraData = widgetRoleInfo.getExtraData();
        this.widgetId = widgetId;
        this.widgetSize = widgetSize;
        this.widgetInfo = widgetInfo;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public JSONObject getWidgetInfo() {
        return widgetInfo;
    }

    public void setWidgetInfo(JSONObject widgetInfo) {
        this.widgetInfo = widgetInfo;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        json.put("request", this.request);
        // widgetInfo is stored as the JSONObject itself, so changes made to it after this call
        // still show in the returned JSON. When no payload was set, the key maps to null.
        json.put("widgetInfo", this.widgetInfo);
        return json;
    }
}
