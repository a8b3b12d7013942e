package com.netease.ybuax;

/**
 * Switch the detector reads: whether its reports go through the UniSDK network proxy.
 */
public class UniNetProxyJni {
    /**
     * A plain static field with no change notice, so set it before reports start.
     */
    public static boolean useUniNetProxy = false;
}
