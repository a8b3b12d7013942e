/*
 * Holds a version string constant for the HTTP helper package.
 */
package com.netease.ntunisdk.roostx.http;

public class Const {
    public static final String VERSION = "1.0.0";
}
