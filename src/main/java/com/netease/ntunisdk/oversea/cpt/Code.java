/*
 * Integer codes 1 to 4 naming network, HTTP-method, unsupported-action and result-parsing errors.
 */
package com.netease.ntunisdk.oversea.cpt;

public final class Code {
    // 网络错误
    public static final int ERROR_NETWORK = 1;

    public static final int ERROR_HTTP_METHOD = 2;

    // 接口不支持
    public static final int ERROR_ACTION_SUPPORT = 3;

    // 解析错误
    public static final int ERROR_RESULT = 4;
}
