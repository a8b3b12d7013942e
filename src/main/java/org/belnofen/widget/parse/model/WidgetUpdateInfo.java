/*
 * Holds the result of a layout fetch: an unbound flag, an id that stays "init" unless setId is
 * called, the data that feeds the widget's elements, and a config object.
 */
package org.belnofen.widget.parse.model;

import com.alibaba.fastjson.JSONObject;

public class WidgetUpdateInfo {
    private boolean isUnBind = true;
    private String id = "init";
    private JSONObject data = new JSONObject();
    private JSONObject config = new JSONObject();

    /**
     * Marks the widget as unbound with empty data. BaseProvider uses this when no role info is
     * stored.
     */
    public WidgetUpdateInfo() {
        this.isUnBind = true;
        this.data = new JSONObject();
    }

    /**
     * Marks the widget as bound. A missing "data" key falls back to an empty object, but a missing
     * "config" leaves config null, replacing the empty default.
     */
    public WidgetUpdateInfo(JSONObject dataObj) {
        this.isUnBind = false;
        this.data = dataObj.getJSONObject("data");
        //防止数据非预期：没有data字段
        if (this.data == null) {
            this.data = new JSONObject();
        }
        //配置项
        this.config = dataObj.getJSONObject("config");
    }

    public boolean isUnBind() {
        return isUnBind;
    }

    public void setUnBind(boolean unBind) {
        isUnBind = unBind;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getConfig() {
        return config;
    }

    public void setConfig(JSONObject config) {
        this.config = config;
    }
}
