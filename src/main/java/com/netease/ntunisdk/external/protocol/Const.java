/*
 * Only holds shared string constants. Being compile-time constants, they are inlined into the
 * classes that read them, so a changed value needs every user recompiled.
 */
package com.netease.ntunisdk.external.protocol;

public final class Const {
    /**
     * Values keep mixed casing, such as "ParentId" and "webURL". Java string equality is
     * case-sensitive, so these must be matched exactly.
     */
    public static final String PARENT_ID = "ParentId";
    public static final String ID = "Id";
    public static final String SUB_PROTOCOL = "SubProtocol";
    public static final String WEB_URL = "webURL";
    public static final String ETAG = "ETag";
    public static final String ON_PAGE_ERROR = "onPageError";

    public static final String ACCEPT_ENCODING_GZIP = "gzip";
    /**
     * The header name pairs with the gzip value above, as in the standard HTTP Accept-Encoding
     * request header.
     */
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    public final static String PROTOCOL_URL = "ProtocolUrl";
    public final static String CHANNEL_ID = "channel_id";
    public final static String APP_KEY = "app_key";
    public final static String CLASS_LIST = "class_list";
    public final static String PROJECT = "project";
    public static final String FULL_TEXT_BASE64_HTTPS_URL = "FullTextBase64HttpsUrl";
    public static final String FULL_TEXT_THANKS_BASE64_HTTPS_URL = "FullTextThanksBase64HttpsUrl";
    public static final String FULL_TEXT_UPDATE_BASE64_HTTPS_URL = "FullTextUpdateBase64HttpsUrl";
    public static final String HASH = "Hash";
    public static final String HASH_THANKS = "HashThanks";
    public static final String HASH_UPDATE = "HashUpdate";
    public static final String IS_MINOR_CHANGE = "IsMinorChange";
    public static final String PREV_MAJOR_CHANGE_ID = "PrevMajorChangeId";

    /**
     * The braces belong to these values, so any match or replace must use the whole string, braces
     * included.
     */
    public static final String ISSUER_TAG = "{issuer}";
    public static final String GAME_NAME_TAG = "{game_name}";
    public final static String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default_txt";
    public final static String PROTOCOL_DEFAULT = "";
    public final static String PROTOCOL_CLASS_UPLOAD = "";
    public final static String PROTOCOL_CLASS_DOWNLOAD = "";

    //默认protocol文件
    public final static String LAUNCHER_LOCAL_PROTOCOL = "local_protocol_default.zip";
    public final static String LAUNCHER_LOCAL_PROTOCOL_DEFAULT = "default_protocol";
    /**
     * These values carry their .zip and .json extensions, unlike the default file name above,
     * which has none.
     */
    public static final String LAUNCHER_LOCAL_DEFAULT_PROP = "protocol_launcher.json";
}
