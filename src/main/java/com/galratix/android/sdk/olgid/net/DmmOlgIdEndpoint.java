/*
 * Supplies the URLs a client uses for profile pages and check requests, chosen by a sandbox flag.
 * getEndpoint is the factory: it picks one of two private subclasses and stores the application ID
 * on the result. The two profile URL getters append that ID, while the two check URL getters
 * return fixed values. Both subclasses share the same profile URL prefixes and differ only in the
 * check URLs.
 */
package com.galratix.android.sdk.olgid.net;

public abstract class DmmOlgIdEndpoint {
    /**
     * Set only by getEndpoint in the code shown. It is protected so the subclasses can read it
     * when building profile URLs.
     */
    protected String mApplicationID;

    /**
     * Example: getEndpoint(true, "abc") returns a Sandbox whose getProfileGeneralURL ends in
     * "app_id/abc". A null applicationID is concatenated as the text "null".
     */
    public static DmmOlgIdEndpoint getEndpoint(boolean isSandbox, String applicationID) {
        DmmOlgIdEndpoint ret;
        if (isSandbox) {
            ret = new Sandbox();
        } else {
            ret = new Production();
        }

        ret.mApplicationID = applicationID;
        return ret;
    }

    public abstract String getProfileGeneralURL();
    public abstract String getProfileAdultURL();
    public abstract String getProfileRegisteredCheckURL();
    public abstract String getOlgIdValidityCheckURL();

    private static final class Sandbox extends DmmOlgIdEndpoint {
        private static final String PROFILE_GENERAL_URL = "https://sp.galratix.com/netgameapp/regist/index/app_id/";
        private static final String PROFILE_ADULT_URL = "https://sp.dmm.co.jp/netgameapp/regist/index/app_id/";
        private static final String PROFILE_REGISTERED_CHECK_URL = "http://sba-netgame.galratix.com/sp/api/android/";
        private static final String OLGID_VALIDITY_CHECK_URL = "http://sbx-osapi.galratix.com/gadgets/makeRequest";

        @Override
        public String getProfileGeneralURL() {
            return PROFILE_GENERAL_URL + this.mApplicationID;
        }

        @Override
        public String getProfileAdultURL() {
            return PROFILE_ADULT_URL + this.mApplicationID;
        }

        /**
         * Independent of the application ID, unlike the profile getters.
         */
        @Override
        public String getProfileRegisteredCheckURL() {
            return PROFILE_REGISTERED_CHECK_URL;
        }

        @Override
        public String getOlgIdValidityCheckURL() {
            return OLGID_VALIDITY_CHECK_URL;
        }
    }

    private static final class Production extends DmmOlgIdEndpoint {
        private static final String PROFILE_GENERAL_URL = "https://sp.galratix.com/netgameapp/regist/index/app_id/";
        private static final String PROFILE_ADULT_URL = "https://sp.dmm.co.jp/netgameapp/regist/index/app_id/";
        private static final String PROFILE_REGISTERED_CHECK_URL = "https://www.dmm.co.jp/service/freegame/-/app/=/env=develop/";
        private static final String OLGID_VALIDITY_CHECK_URL = "https://osapi.galratix.com/gadgets/makeRequest";

        @Override
        public String getProfileGeneralURL() {
            return PROFILE_GENERAL_URL + this.mApplicationID;
        }

        @Override
        public String getProfileAdultURL() {
            return PROFILE_ADULT_URL + this.mApplicationID;
        }

        @Override
        public String getProfileRegisteredCheckURL() {
            return PROFILE_REGISTERED_CHECK_URL;
        }

        @Override
        public String getOlgIdValidityCheckURL() {
            return OLGID_VALIDITY_CHECK_URL;
        }
    }
}
