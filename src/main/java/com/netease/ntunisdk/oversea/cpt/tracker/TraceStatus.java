/*
 * Shared constants for trace reporting: string names of traced SDK actions, string outcome labels,
 * integer codes for skin loading and integer codes for network calls. Every field is a literal
 * constant, and the class holds no state or logic.
 */
package com.netease.ntunisdk.oversea.cpt.tracker;

public final class TraceStatus {

    public static final String TYPE_BIND_GUEST_USER = "bindGuestUser";
    public static final String TYPE_SHOW_USER_DIALOG = "showUserDialog";
    public static final String TYPE_SHOW_REALNAME_DIALOG = "showRealnameDialog";
    public static final String TYPE_QUICK_AUTHENTICATE_USER = "quickAuthenticateUser";
    public static final String TYPE_AUTHENTICATE_USER = "authenticateUser";
    public static final String TYPE_PAY = "pay";
    public static final String TYPE_PREPAY_NETEASE_COIN = "prepayNeteaseCoin";
    public static final String TYPE_EXTERNAL_USER_PAY = "externalUserPay";
    public static final String TYPE_BACKGROUND_AUTHENTICATE_USER = "backgroundAuthenticateUser";
    public static final String TYPE_BACKGROUND_AUTHENTICATE_EXTERNAL_USER = "backgroundAuthenticateExternalUser";

    /**
     * Outcome labels are strings, kept apart from the integer status codes further down.
     */
    public static final String RESULT_UNKNOWN = "unknown";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_CANCEL = "cancel";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_ERROR = "error";

    /**
     * Skin loading results: zero means the skin loaded, positive values name the check that
     * failed, and -1 covers anything else.
     */
    public static final int SKIN_LOAD_SUCCESS = 0;
    public static final int SKIN_MEMORY_ERROR = 1;
    public static final int SKIN_SIGNATURE_ERROR = 2;
    public static final int SKIN_VERSION_ERROR = 3;
    public static final int SKIN_PATH_IO_ERROR = 4;
    public static final int SKIN_UNKNOWN_ERROR = -1;


    /**
     * Network call results: zero is success and every failure code is negative; -6 and -7 are not
     * assigned here.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_CONN_TIMEOUT = -1;
    public static final int STATUS_READ_TIMEOUT = -2;
    public static final int STATUS_SSL_ERROR = -3;
    public static final int STATUS_DNS_ERROR = -4;
    public static final int STATUS_CONN_REFUSED = -5;
    public static final int STATUS_HTTP_EXCEPTION = -8;
    public static final int STATUS_UNKNOWN_ERROR = -9;

}
