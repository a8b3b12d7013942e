/*
 * Holds the fields for creating a room and serializes them as {"roomInfo":{...},"appGroupId":...}
 * for the CreateRoom body.
 */
package com.netease.ntunisdk.openchat;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomInfo {
    //可选 是否允许通过search api 搜索
    public boolean allowSearch;
    //可选 创建者显示名称
    public String creatorDisplayName;
    //可选 描述
    public String description;
    //可选 roomName
    public String name;
    public String appGroupId;

    /**
     * putOpt omits null values, so unset strings and a null appGroupId are left out. allowSearch
     * is a primitive and is always written, as false by default.
     */
    public String toJsonStr() {
        JSONObject roomInfoObj = new JSONObject();
        wrapperData(roomInfoObj, "allowSearch", allowSearch);
        wrapperData(roomInfoObj, "creatorDisplayName", creatorDisplayName);
        wrapperData(roomInfoObj, "description", description);
        wrapperData(roomInfoObj, "name", name);
        JSONObject resultObj = new JSONObject();
        wrapperData(resultObj, "roomInfo", roomInfoObj);
        wrapperData(resultObj, "appGroupId", appGroupId);
        return resultObj.toString();

    }

    private void wrapperData(JSONObject obj, String key, Object object) {
        try {
            obj.putOpt(key, object);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
