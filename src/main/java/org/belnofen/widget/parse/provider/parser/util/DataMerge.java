/*
 * Merges one widget's layout-file JSON with optional per-widget request data and reads typed
 * values from both. The constructor lowercases the keys of both sources and picks the request
 * entry stored under the widget's "name". Every getter lowercases its key too, so lookups ignore
 * case. Request data overrides the layout file key by key, but only for widgets that have a name.
 * Example: layout {"name":"title","Width":100} with request {"title":{"WIDTH":120}} makes getWidth
 * return 120.
 */
package org.belnofen.widget.parse.provider.parser.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Set;

// 数据合并
public class DataMerge {

    /**
     * Starts empty, so lookups never meet null when there is no matching request entry.
     */
    public JSONObject httpData = new JSONObject();
    public JSONObject originHttpData;
    public JSONObject originUiData;
    public JSONObject uiData;
    public JSONObject langConfig;
    public boolean fromHttp;
    public boolean hasName;

    public DataMerge(JSONObject uiWidget, JSONObject langConfig, JSONObject httpData) {
        this.originUiData = uiWidget;
        // uiWidget must be non-null, because toLowercaseKey and containsKey are called on it.
        this.uiData = this.toLowercaseKey(uiWidget);
        this.originHttpData = httpData;
        this.fromHttp = httpData != null && !httpData.isEmpty();
        this.langConfig = langConfig;

        if (uiWidget.containsKey("name")) {
            this.hasName = true;
            if (httpData != null) {
                // The widget's name selects its own entry in the request data; a missing entry
                // leaves httpData empty.
                JSONObject httpInfo = httpData.getJSONObject(uiWidget.getString("name"));
                if (httpInfo != null) {
                    this.httpData = this.toLowercaseKey(httpInfo);
                }
            }
        }
    }

    /**
     * Copies the entries into a new object with lowercased keys and leaves the input unchanged.
     * Keys that differ only in case collapse into one, keeping whichever the loop reaches last.
     */
    public JSONObject toLowercaseKey(JSONObject jsonObject) {
        JSONObject whObject = new JSONObject();
        Set<String> keySet = jsonObject.keySet();
        for (String s : keySet) {
            Object value = jsonObject.get(s);
            whObject.put(s.toLowerCase(), value);
        }
        return whObject;
    }

    // 获取数据优先级: httpData > uiData(文件)
    public Object getData(String key, String type) {
        key = key.toLowerCase();
        if (!this.hasName) {
            return this.getDataByType(this.uiData, key, type);
        }
        // Presence decides, not value: a key present in the request data with a null value still
        // hides the file's value.
        if (this.httpData.containsKey(key)) {
            return this.getDataByType(this.httpData, key, type);
        } else {
            return this.getDataByType(this.uiData, key, type);
        }
    }

    public Object getDataByType(JSONObject jsonObject, String key, String type) {
        Object value = null;
        // Conversion is done by fastjson, e.g. a stored number 5 read as "string" gives "5"; an
        // unknown type name returns null.
        switch (type) {
            case "string":
                value = jsonObject.getString(key);
                break;
            case "integer":
                value = jsonObject.getInteger(key);
                break;
            case "float":
                value = jsonObject.getFloat(key);
                break;
            case "boolean":
                value = jsonObject.getBoolean(key);
                break;
            case "jsonObject":
                value = jsonObject.getJSONObject(key);
                break;
            case "jsonArray":
                value = jsonObject.getJSONArray(key);
                break;
            default:
        }
        return value;
    }

    /**
     * Works like getData for strings, except that the request data may use a different key name
     * than the layout file.
     */
    public String getStringFrom2Key(String uiKey, String httpKey) {
        uiKey = uiKey.toLowerCase();
        httpKey = httpKey.toLowerCase();
        if (!this.hasName) {
            return this.uiData.getString(uiKey);
        }
        if (this.httpData.containsKey(httpKey)) {
            return this.httpData.getString(httpKey);
        } else {
            return this.uiData.getString(uiKey);
        }
    }

    /**
     * Checks only the layout-file data and ignores request data.
     */
    public boolean containsKey(String key) {
        key = key.toLowerCase();
        return this.uiData.containsKey(key);
    }

    /**
     * A missing, empty or null value reads as false.
     */
    public boolean getBooleanValue(String key) {
        return Boolean.TRUE.equals(getData(key, "boolean"));
    }

    public Float getFloat(String key) {
        return (Float) getData(key, "float");
    }

    public Integer getInteger(String key) {
        return (Integer) getData(key, "integer");
    }

    public String getString(String key) {
        return (String) getData(key, "string");
    }

    public JSONObject getJSONObject(String key) {
        return (JSONObject) getData(key, "jsonObject");
    }

    public JSONArray getJSONArray(String key) {
        Object data = getData(key, "jsonArray");
        return (JSONArray) data;
    }

    public Float getX() {
        return this.getFloat("x");
    }

    public Float getY() {
        return this.getFloat("y");
    }

    public Float getWidth() {
        return this.getFloat("width");
    }

    public Float getHeight() {
        return this.getFloat("height");
    }
}
