/*
 * Wraps an MpayOverseaApi instance for third-party sign-in. init() builds the GameConfig and SDK
 * instance and sets a flag, and fetchCredentials(), login() and fetchCookie() then ask that
 * instance for an access token or a web cookie and report back through the given callback, which
 * may be null. init() must run first, because the flag it sets decides whether fetchCredentials()
 * and login() do any work or just report onSkip(). fetchCredentials() and fetchCookie() both first
 * ask the SDK whether current auth is valid. If it is, they read the token or cookie from
 * AuthManager; if not, they request fresh credentials through getThirdPartyCredentials().
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.linecorp.trident.android.binding.AuthManager;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.Set;

public class UniLineGameApiWrapper {

    private static final String TAG = "UniOpenChatApi";
    /**
     * Assigned only in init() when the channel is overseas and debuggable is true; until then it
     * is null.
     */
    private MpayOverseaApi mSdkInstance;
    private GameConfig mGameConfig;
    /**
     * Gate for fetchCredentials() and login(): set true only after init() built mSdkInstance, and
     * set false by any init() call that takes the other branch.
     */
    private boolean isNeedFetchCredentials = false;

    /**
     * Result of a credential request: onSuccess carries the access token, onSkip means init() left
     * the flag false, and onFailed carries an error code with a message this wrapper always passes
     * as an empty string.
     */
    public interface OnFetchCredentialCallback {
        void onSuccess(String accessToken);
        void onSkip();
        void onFailed(int code, String msg);
    }

    /**
     * Resolves an access token in one of three ways: skip when the flag is false; when the SDK
     * reports current auth valid, read the token from AuthManager; otherwise request fresh
     * credentials from the SDK and forward the accessToken it returns.
     */
    public void fetchCredentials(final OnFetchCredentialCallback callback) throws Exception {
        if (isNeedFetchCredentials) {
            mSdkInstance.isThirdPartyAuthValid(10, new CheckApiAuthCallback() {
                @Override
                public void isAuthValid(int i, boolean b) {
                    // Valid auth: the token is read from AuthManager rather than handed over by
                    // the SDK callback, so an empty or null one is reported as failure code -1.
                    if (b) {
                        if (callback != null) {
                            String token = AuthManager.getInstance().getAccessToken();
                            if (TextUtils.isEmpty(token)) {
                                callback.onFailed(-1, "");
                            } else {
                                callback.onSuccess(token);
                            }
                        }
                    } else {
                        // Not valid: ask the SDK for new credentials; userKey and the permission
                        // set are dropped and only accessToken reaches the caller.
                        mSdkInstance.getThirdPartyCredentials(10, new SyncApiAuthCallback() {
                            @Override
                            public void onSuccess(String userKey, String accessToken, Set<String> set) {
                                if (callback != null) {
                                    callback.onSuccess(accessToken);
                                }
                            }
                            @Override
                            public void onFailure(int i) {
                                if (callback != null) {
                                    callback.onFailed(i, "");
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // init() did not build mSdkInstance, so no SDK call is made.
            if (callback != null) {
                callback.onSkip();
            }
        }
    }
    /**
     * Like fetchCredentials(), this reports onSkip() when init() did not take the oversea
     * debuggable path.
     */
    public void login(final OnFetchCredentialCallback callback) {
        if (!isNeedFetchCredentials) {
            if (callback != null) {
                callback.onSkip();
            }
            return;
        }
        // Unlike fetchCredentials(), this goes straight to the SDK login call without first
        // checking whether current auth is valid; failures forward the SDK error id with an empty
        // message.
        mSdkInstance.loginThirdApi(10, new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String userKey, String accessToken, Set<String> grantedPermissions) {
                if (callback != null) {
                    callback.onSuccess(accessToken);
                }
            }

            @Override
            public void onFailure(int errorId) {
                if (callback != null) {
                    callback.onFailed(errorId, "");
                }
            }
        });
    }

    /**
     * Fetches a web cookie and writes it into the WebView CookieManager for domain as
     * lgac=<cookieString>; the callback receives the userKey and the raw cookie string without the
     * lgac= prefix. It reads mSdkInstance without checking the flag, so init() must already have
     * taken the overseas debuggable path.
     */
    public void fetchCookie(String domain,final LineGameCookieCallback callback) throws Exception {
        mSdkInstance.isThirdPartyAuthValid(10, new CheckApiAuthCallback() {
            @Override
            public void isAuthValid(int i, boolean b) {
                if (b) {
                    // userKey is read before the cookie request so it can be passed along on
                    // success.
                    String userKey = AuthManager.getInstance().getUserKey();
                    AuthManager.getInstance().getCookieStringForWeb((success, cookieString, error) -> {
                        if (success) {
                            if(callback!=null) {
                                String cookie = "lgac" + "=" + cookieString;
                                CookieManager.getInstance().setCookie(domain,cookie);
                                callback.onSuccess(userKey, cookieString);
                            }
                        } else {
                            if(callback!=null){
                                // When no error object is given, the code falls back to 10 and the
                                // message to "unknown error".
                                callback.onFailure(error!=null?error.getCode():10,error!=null?error.getMessage():"unknown error");
                            }
                        }
                    });
                } else {
                    // Auth not valid: refresh credentials first, then request the cookie the same
                    // way; here userKey comes from the SDK callback instead of AuthManager.
                    mSdkInstance.getThirdPartyCredentials(10, new SyncApiAuthCallback() {
                        @Override
                        public void onSuccess(String userKey, String accessToken, Set<String> grantedPermissions) {
                            AuthManager.getInstance().getCookieStringForWeb((success, cookieString, error) -> {
                                if (success) {
                                    if(callback!=null) {
                                        CookieManager.getInstance().setCookie(domain, "lgac" + "=" + cookieString);
                                        callback.onSuccess(userKey, cookieString);
                                    }
                                } else {
                                    if(callback!=null){
                                        callback.onFailure(error!=null?error.getCode():10,error!=null?error.getMessage():"unknown error");
                                    }
                                }
                            });
                        }
                        @Override
                        public void onFailure(int i) {
                            if(callback!=null){
                                // A credential failure keeps the SDK's code but uses a fixed
                                // message.
                                callback.onFailure(i,"fetch  line game token error");
                            }
                        }
                    });
                }
            }
        });

    }


    /**
     * Only the "netease_global" channel, compared ignoring case, together with debuggable true
     * builds the SDK; any other call just clears the flag and leaves an earlier mSdkInstance in
     * place.
     */
    public void init(final Activity activity, final String appId, final String gameId, final String baseUrl, final String appKey, final String lang, boolean debuggable) {
        boolean isOverSea = "netease_global".equalsIgnoreCase(SdkMgr.getInst().getChannel());
        if (isOverSea && debuggable) {
            boolean isCustomDomainValid = !TextUtils.isEmpty(baseUrl) && (baseUrl.startsWith("http://") || baseUrl.startsWith("https://"));

            // debug mode is switched on by a flag file in the app's external files dir
            File openDebugFlag = new File(activity.getExternalFilesDir(null),"netease_global_debug_on");
            // Only the file's existence matters, never its contents; the result goes both into the
            // GameConfig and to enableDebugMode().
            boolean openDebug = openDebugFlag.exists();

            GameLanguage gameLanguage = getLanguage(lang);
            if (!isCustomDomainValid) {
                UniSdkUtils.i(TAG, "invalid domain: " + baseUrl +", use default");
                mGameConfig = GameConfig.genDefaultConfig(gameId, appKey, gameLanguage, openDebug);
            } else {
                UniSdkUtils.i(TAG, "use custom domain: " + baseUrl);
                mGameConfig = new GameConfig(gameId, appKey, baseUrl, gameLanguage,openDebug);
            }
            mSdkInstance = new MpayOverseaApi(activity, appId, mGameConfig);
            UniSdkUtils.i(TAG, "openDebug=" + openDebug);
            mSdkInstance.enableDebugMode(openDebug);
            isNeedFetchCredentials = true;

        } else {
            isNeedFetchCredentials = false;
        }
    }

    /**
     * Maps a language code to GameLanguage by exact, case-sensitive match. ZH_HANS and ZH_CN both
     * give ZH_CN, and ZH_HANT and ZH_HK both give ZH_HK. Null or any unknown code, such as "zh_cn"
     * or "FR", falls back to EN.
     */
    private GameLanguage getLanguage(String lang) {

        GameLanguage language = GameLanguage.EN;
        if ("ZH_HANS".equals(lang) || "ZH_CN".equals(lang)) {
            language = GameLanguage.ZH_CN;
        } else if ("ZH_HANT".equals(lang) || "ZH_HK".equals(lang)) {
            language = GameLanguage.ZH_HK;
        } else if ("ZH_TW".equals(lang)) {
            language = GameLanguage.ZH_TW;
        } else if ("EN".equals(lang)) {
            language = GameLanguage.EN;
        } else if ("PT".equals(lang)) {
            language = GameLanguage.PT;
        } else if ("RU".equals(lang)) {
            language = GameLanguage.RU;
        } else if ("DE".equals(lang)) {
            language = GameLanguage.DE;
        } else if ("ES".equals(lang)) {
            language = GameLanguage.ES;
        } else if ("HI".equals(lang)) {
            language = GameLanguage.HI;
        } else if ("IN".equals(lang)) {
            language = GameLanguage.IN;
        } else if ("JA".equals(lang)) {
            language = GameLanguage.JA;
        } else if ("KO".equals(lang)) {
            language = GameLanguage.KO;
        } else if ("TH".equals(lang)) {
            language = GameLanguage.TH;
        } else if ("VI".equals(lang)) {
            language = GameLanguage.VI;
        } else if ("TR".equals(lang)) {
            language = GameLanguage.TR;
        }

        return language;
    }
}
