/*
 * Holds string key names, host and version values, and HTTP header and method names. Most of these
 * are final. PRODUCTION_HOST and DEFAULT_HOST are mutable statics, and ChildProtection.setHost
 * overwrites DEFAULT_HOST at runtime.
 */
package com.netease.ntunisdk.oversea.cpt;

public class Const {

    // aas-hostid-region
    public static final String AAS_HOSTID_REGION = "aas_hostid_region";

    // app-channel
    public static final String APP_CHANNEL ="app_channel";

    public static final String CHL_SDK_JSON = "chl_sdk_json";

    // code
    public static final String CODE = "code";

    // cp
    public static final String CP = "cp";

    // cv
    public static final String CV = "cv";

    // 游戏编码
    public static final String GAME_ID = "game_id";

    public static final String SCENE = "scene";

    public static final String HAS_PASSED = "has_passed";

    // 是否需要验证
    public static final String NEED_VERIFY = "need_verify";

    public static final String MINOR_STATUS = "minor_status";

    // 验证通过后的回调地址
    public static final String REDIRECT_URI = "redirect_uri";

    public static final String VERIFY_URL = "verify_url";

    public static final String IGNORE_PREV = "ignore_prev";

    public static final String CHARSET_UTF_8 = "UTF-8";

    // 接口签名
    public static final String SIGN = "sign";

    // 状态
    public static final String STATUS = "status";

    // user-name
    public static final String USER_NAME = "username";

    public static final String USER = "user";

    // 邮箱
    public static final String EMAIL = "email";

    public static final String PIN = "pin";

    // sdkuid
    public static final String SDK_UID = "sdkuid";

    // 提示信息
    public static final String MSG = "msg";

    public static final String LANG = "lang";

    // gas-env
    public static final String GAS_ENV = "gas_env";

    // debug-mode
    public static final String DEBUG_MODE = "debug_mode";

    public static final String JF_GAME_ID = "jf_game_id";

    public static final String LOGIN_CHANNEL = "login_channel";

    /**
     * Not final, but DEFAULT_HOST copies it only once, when the class initialises. Reassigning it
     * later does not change DEFAULT_HOST.
     */
    public static String PRODUCTION_HOST = "https://service.example/api";

    /**
     * Starts equal to PRODUCTION_HOST. SDKContext copies it when first created, so replacing it
     * afterwards must also update SDKContext, as setHost does.
     */
    public static String DEFAULT_HOST = PRODUCTION_HOST;

    public static final String SDK_VERSION = "1.2.0";

    // header-key, accept-encoding
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    // header-value, gzip
    public static final String ACCEPT_ENCODING_GZIP = "gzip";

    // GET请求方法
    public static final String METHOD_GET = "GET";

    // POST请求方法
    public static final String METHOD_POST = "POST";
}
