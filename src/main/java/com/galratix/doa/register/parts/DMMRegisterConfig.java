package com.galratix.doa.register.parts;

import android.util.Pair;

import com.galratix.doa.util.StringUtils;

public final class DMMRegisterConfig {
    
    public static final Pair<String, String> UPPER_CUSTOM_HEADER = Pair.create("SMARTPHONE_APP", "DMM-APP");
    
    /**
     * Static, so the last getIntance call decides the host for every holder of the shared
     * instance, including URLs built later from a reference obtained earlier.
     */
    private static boolean IS_GENERAL = false;
    
    private static final String COJP = "co.jp";
    
    private static final String COM = "com";
    
    private static final String REGISTOR_MEMBER_FMT = "https://%s/my/-/register/";
    
    public static final String MATCH_URL_LOGIN = "^(https?):\\/\\/www.dmm.(com|co.jp)/my/-/login/(=\\/.*|\\?.*|$)$";
    
    private static final String REGISTOR_BASEURL_FMT = "www.dmm.%s";
    
    private static final String REGISTOR_ADDITION_FMT = "https://%s/my/-/register/addition/";
    
    private static DMMRegisterConfig INSTANCE;
    
    private DMMRegisterConfig() {
        
    }
    
    /**
     * Creates the single instance lazily but rewrites IS_GENERAL on each call; getIntance(true)
     * followed by getIntance(false) leaves both references building co.jp URLs.
     */
    public static DMMRegisterConfig getIntance(boolean isGeneral) {
        IS_GENERAL = isGeneral;
        
        if (INSTANCE == null) {
            INSTANCE = new DMMRegisterConfig();
        }
        return INSTANCE;
    }
    
    public String getRegisterAdditionUrl() {
        return getRegisterAdditionUrl(null);
    }
    
    public String getRegisterAdditionUrl(final String clientId) {
        String register = String.format(REGISTOR_ADDITION_FMT, baseRegistorBaseUrl());
        if (!StringUtils.isBlank(clientId)) {
            register = String.format("%s?client_id=%s", register, clientId);
        }
        return register;
    }
    
    public String getRegisterUrl() {
        return getRegisterUrl(null);
    }
    
    /**
     * Builds the member register URL; the client_id rule is the same as above.
     */
    public String getRegisterUrl(final String clientId) {
        String register = String.format(REGISTOR_MEMBER_FMT, baseRegistorBaseUrl());
        if (!StringUtils.isBlank(clientId)) {
            register = String.format("%s?client_id=%s", register, clientId);
        }
        return register;
    }
    
    private String baseRegistorBaseUrl() {
        return IS_GENERAL ? String.format(REGISTOR_BASEURL_FMT, COM) : String.format(REGISTOR_BASEURL_FMT, COJP);
    }
    
}
