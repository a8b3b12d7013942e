// Stands in for the log switch of the GM bridge library (not available).
package com.netease.unisdk.gmbridge5.log;

public class NgLog {
    public static boolean isDebug;
}
