/*
 * Reports whether the HttpDns class can be loaded, returning false when the lookup throws.
 */
package com.netease.ntunisdk.oversea.cpt;

public class Utils {
    public static boolean isSupportHttpDNS() {
        try {
            Class.forName("com.netease.mpay.httpdns.HttpDns");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
