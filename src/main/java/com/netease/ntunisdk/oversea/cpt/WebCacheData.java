/*
 * Mutable record pairing a key and URL with a login flag; the JSON result stays null until
 * setResult is called. MethodCache queues these records.
 */
package com.netease.ntunisdk.oversea.cpt;

import org.json.JSONObject;

public class WebCacheData {
    public String key;
    public String url;
    public boolean isFromLogin;
    public JSONObject resultObj;

    public WebCacheData(String key, String url, boolean isFromLogin) {
        this.key = key;
        this.url = url;
        this.isFromLogin = isFromLogin;
    }

    public void setResult(JSONObject resultObj) {
        this.resultObj = resultObj;
    }
}
