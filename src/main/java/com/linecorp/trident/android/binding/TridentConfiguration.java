/*
 * Chainable builder of SDK settings: application id, phase, debug level, UI language code,
 * internal-storage permission and network timeout. Each setter returns this, so calls can be
 * chained, and convertToCppObj yields a native handle. The UI language is stored only as a string
 * code, and getUILanguage derives an enum from that code.
 */
package com.linecorp.trident.android.binding;

public class TridentConfiguration extends TridentBaseConfig {
    private final static String TAG = TridentConfiguration.class.getSimpleName();
    private static final int DEFAULT_NETWORK_TIMEOUT = 30;

    private String m_appId;
    private Phase m_phase;
    private DebugLevel m_debugLevel;
    private String m_language;
    private boolean m_allowAndroidInternalStorage;
    private int m_networkTimeout;
    /**
     * Instance field initializers run before the constructor body, so this field is already set
     * when the constructor copies it into m_language.
     */
    private String TRIDENT_DEFAULT_LANGUAGE = "en";

    public TridentConfiguration(String appId) {
        this.m_appId = appId;
        this.m_language = TRIDENT_DEFAULT_LANGUAGE;
        this.m_phase = Phase.ReleasePhase;
        this.m_debugLevel = DebugLevel.DebugLevelOff;
        this.m_allowAndroidInternalStorage = false;
        this.m_networkTimeout = DEFAULT_NETWORK_TIMEOUT;
    }

    public String getApplicationIdentifier() {
        return this.m_appId;
    }

    public TridentConfiguration setApplicationIdentifier(String id) {
        this.m_appId = id;
        return this;
    }

    public Phase getApplicationPhase() {
        return this.m_phase;
    }

    public TridentConfiguration setApplicationPhase(Phase phase) {
        this.m_phase = phase;
        return this;
    }

    public DebugLevel getDebugLevel() {
        return this.m_debugLevel;
    }

    public TridentConfiguration setDebugLevel(DebugLevel debugLevel) {
        this.m_debugLevel = debugLevel;
        return this;
    }

    public String getUILanguageByCode() {
        return this.m_language;
    }

    /**
     * Null or empty input falls back to TridentEnglish's code "en", the same as the constructor
     * default. Any other string is stored as given, so an unknown code such as "xx" is kept and
     * later reads back as TridentUserDefinedLanguage.
     */
    public TridentConfiguration setUILanguage(String language) {
        if (language == null || language.isEmpty()) {
            this.m_language = TridentLanguage.TridentEnglish.toString();
        } else {
            this.m_language = language;
        }
        return this;
    }

    public TridentLanguage getUILanguage() {
        // Example: "ja" returns TridentJapanese and "en" returns TridentEnglish, while "zh-CN"
        // matches no constant and falls through to TridentUserDefinedLanguage.
        for (TridentLanguage l : TridentLanguage.values()) {
            // TridentUserDefinedLanguage also prints "en", so it is skipped here and is
            // returned only when no other language matches.
            if (l != TridentLanguage.TridentUserDefinedLanguage && l.toString().equals(this.m_language)) {
                return l;
            }
        }

        return TridentLanguage.TridentUserDefinedLanguage;
    }

    /**
     * Throws NullPointerException for a null language. Passing TridentUserDefinedLanguage stores
     * "en", which getUILanguage then reads back as TridentEnglish.
     */
    public TridentConfiguration setUILanguage(TridentLanguage language) {
        this.m_language = language.toString();
        return this;
    }

    public boolean getAllowAndroidInternalStorage() {
        return m_allowAndroidInternalStorage;
    }

    public TridentConfiguration setAllowAndroidInternalStorage(boolean allow) {
        this.m_allowAndroidInternalStorage = allow;
        return this;
    }

    public int getNetworkTimeout() {
        return m_networkTimeout;
    }

    public TridentConfiguration setNetworkTimeout(int networkTimeout) {
        this.m_networkTimeout = networkTimeout;
        return this;
    }

    @Override
    protected long convertToCppObj() {
        return nativeInstantiateTridentConfiguration();
    }

    native
    long nativeInstantiateTridentConfiguration();
}
