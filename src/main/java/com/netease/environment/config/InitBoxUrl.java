/*
 * Builds an HTTPS initbox URL from EnvConfig host and version, with a test-mode suffix.
 */
package com.netease.environment.config;

public class InitBoxUrl {
    public static String buildUrl() {
        return "https://" + EnvConfig.getHost() + "/initbox_android_" + EnvConfig.getVersion() + (EnvConfig.isTestMode() ? "test.html" : ".html");
    }
}
