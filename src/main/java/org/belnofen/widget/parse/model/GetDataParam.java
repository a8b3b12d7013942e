/*
 * Describes a get_data request by adding a request field, "get_data" unless the nine-argument
 * constructor or setRequest replaces it, to the fields of BaseRequestParam. setParam fills in the
 * role and widget details, and toJSON adds the request key to the parent's JSON.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

public class GetDataParam extends BaseRequestParam {

    private String request = "get_data";

    public GetDataParam(String gameId, String token, String orderId, String version) {
        super(gameId, token, orderId, version);
    }

    public GetDataParam(String gameId, String token, String orderId, String server, String roleId, String widgetId, String widgetSize, String platform, String request) {
        super(gameId, token, orderId, server, roleId, widgetId, widgetSize, platform);
        this.request = request;
    }


    /**
     * Writes straight into the parent's fields, overwriting any server, roleId, widgetId or
     * widgetSize given to a constructor. It is the only shown way for udid and extraData to be set
     * here.
     */
    public void setParam(WidgetRoleInfo widgetRoleInfo, String widgetId, String widgetSize) {
        this.server = widgetRoleInfo.getServer();
        this.roleId = widgetRoleInfo.getRoleId();
        this.udid = widgetRoleInfo.getUdid();
        this.extraData = widgetRoleInfo.getExtraData();
        this.widgetId = widgetId;
        this.widgetSize = widgetSize;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        // Put after the parent's fields, so this value wins if the parent JSON already holds a
        // "request" key.
        json.put("request", this.request);
        return json;
    }
}
