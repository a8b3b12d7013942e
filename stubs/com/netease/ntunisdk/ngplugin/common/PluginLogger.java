// Stands in for the NG plugin library's logger (com.netease.ntunisdk.ngplugin.common), which is not
// to be had. It keeps the debug switch.
package com.netease.ntunisdk.ngplugin.common;

public class PluginLogger {

    private static boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }
}
