/*
 * Groups string constants for the auth redirect, cookie names and a custom header key with its
 * values; none of them carries logic.
 */
package com.galratix.android.sdk.olgid.constant;

public interface DmmOlgIdCoreSetting {

    interface AuthRedirect {
        String SCHEME_SUFFIX = "://auth";
        String HOST = "auth";
    }

    interface Cookie {
        String UNIQUE_ID = "dmm_app_uid";
        String SECURE_ID = "secid";
        String DVAL = "DVAL";
    }

    interface CustomHeader {

        String KEY = "OLGID_SDK_NATIVE_APP_TYPE";
        String OS_NAME = "Android";

        String PACKAGE_NAME = "DMMOLGIDSDK";

        interface Sp {
            String KEY = "SMARTPHONE_APP";
            String VALUE = "DMM-APP";
        }

    }
}
