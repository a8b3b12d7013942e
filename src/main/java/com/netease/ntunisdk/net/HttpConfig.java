/*
 * Holds the connection settings that HttpConnectApi.openConnection copies onto each
 * HttpURLConnection: connect and read timeouts in milliseconds, fixed at construction with 10,000
 * each by default, plus doInput, useCache and encoding. The three mutable settings have setters
 * that return the same instance so calls can be chained. getDefaultConfig builds a new instance on
 * every call, so changing one returned config never affects another.
 */
package com.netease.ntunisdk.net;

class HttpConfig {
    public static final int CONNECT_TIMEOUT_DEFAULT = 10 * 1000;
    public static final int READ_TIMEOUT_DEFAULT = 10 * 1000;
    public static final String ENCODING = "UTF-8";

    private final int connectTimeout;
    private final int readTimeout;
    private boolean doInput = true;
    private boolean useCache = false;
    /**
     * Used only as the Accept-Charset request header value; the response body is not decoded with
     * it.
     */
    private String encoding = ENCODING;

    /**
     * A negative timeout makes HttpURLConnection throw IllegalArgumentException inside
     * openConnection, which connect reports as UNKNOWN_ERROR (-199); zero means no timeout.
     */
    public HttpConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public HttpConfig() {
        this(CONNECT_TIMEOUT_DEFAULT, READ_TIMEOUT_DEFAULT);
    }

    public static HttpConfig getDefaultConfig() {
        HttpConfig config = new HttpConfig();
        return config;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isDoInput() {
        return doInput;
    }

    public HttpConfig setDoInput(boolean doInput) {
        this.doInput = doInput;
        return this;
    }

    public boolean isUseCache() {
        return useCache;
    }

    public HttpConfig setUseCache(boolean useCache) {
        this.useCache = useCache;
        return this;
    }

    public String getEncoding() {
        return encoding;
    }

    public HttpConfig setEncoding(String encoding) {
        this.encoding = encoding;
        return this;
    }
}
