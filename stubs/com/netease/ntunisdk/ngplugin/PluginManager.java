// Stands in for the NG plugin library's manager (com.netease.ntunisdk.ngplugin), which is not to be
// had. It keeps the text-server area and the config that SdkNgplugin hands it.
package com.netease.ntunisdk.ngplugin;

import org.json.JSONObject;

public class PluginManager {

    private static String textServerFlag;
    private static JSONObject config;

    public static void setTextServerFlag(String flag) {
        textServerFlag = flag;
    }

    public static String getTextServerFlag() {
        return textServerFlag;
    }

    public static void updateConfig(JSONObject json) {
        config = json;
    }

    public static JSONObject getConfig() {
        return config;
    }
}
