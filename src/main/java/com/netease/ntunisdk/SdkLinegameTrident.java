/*
 * Adapts the Trident SDK to the SdkBase channel interface, reporting every result back through
 * SdkBase callbacks or as JSON strings through extendFuncCall. init either takes a reflective
 * MpayOverseaApi path on the netease_global channel or configures and initializes Trident, and
 * activity pause, resume and result events are forwarded to Trident. Profile, friend-list and
 * share requests go through Trident's graph service and copy any error code and message into
 * SdkMgr props. extendFunc dispatches JSON requests by methodId to information and language
 * queries, to open-chat calls that first fetch credentials through UniLineGameApiWrapper, or to a
 * follow flow. That flow fetches a cookie, opens a web view through ntExtendFunc and replies only
 * when a later web-view notify arrives, so the wrapper that initOpenChat creates during init must
 * exist before either of the last two flows runs.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.linecorp.trident.android.TridentNative;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.ServiceManager;
import com.linecorp.trident.android.binding.ServiceType;
import com.linecorp.trident.android.binding.TridentBaseConfig;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentSDK;
import com.linecorp.trident.android.graph.binding.GraphService;
import com.linecorp.trident.android.graph.binding.UserProfile;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.openchat.OpenChatCallback;
import com.netease.ntunisdk.openchat.OpenChatClient;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel adapter whose constructor switches on the second-channel and no-pay modes through
 * SdkBase features; login, logout, ordering and account-session methods are empty or return null
 * here.
 */
public class SdkLinegameTrident extends SdkBase {
    private static final String TAG = "SdkLinegameTrident";
    private static final String CHANNEL = "linegame";
    /**
     * Reported both as the SDK version and, through getUniSDKVersion, as the UniSDK version.
     */
    private static final String VER = "3.7.0";

    /**
     * Manifest meta-data key whose string value readPhaseFromMetaData turns into the Trident
     * application phase.
     */
    private static final String META_DATA_KEY_TRIDENT_SDK_PHASE = "com.linecorp.trident.sdk.Phase";

    /**
     * Set only by openWebView after the open request has been handed off; cleared by
     * dealWebViewCallback or when openWebView fails. Together with mFollowOAObj it gates the
     * single reply for one follow request.
     */
    private boolean hasOpenWebView = false;

    /**
     * User id from the last successful cookie fetch; an empty value makes the pending follow reply
     * an error with code 10 instead of a success.
     */
    private String lineAccount = null;
    /**
     * The pending follow request JSON, assigned after followLineOA returns without throwing and
     * cleared once dealWebViewCallback has replied.
     */
    private JSONObject mFollowOAObj;
    /**
     * Popup geometry for the follow web view, measured once on the first init call and reused
     * afterwards.
     */
    private LayoutInfo mLayoutInfo;

    public SdkLinegameTrident(Context ctx) {
        super(ctx);

        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * Invokes the static initLineGame(Activity) by reflection so this class does not link against
     * that API. Any Throwable, such as a missing class or method, an invocation failure or a null
     * result failing to unbox, is printed and yields false, which sends init down the Trident
     * path.
     */
    private static boolean initLinegame(Activity activity) {
        boolean resultCode = false;

        try {
            Class<?> c = Class.forName("com.netease.mpay.oversea.MpayOverseaApi");
            Method method = c.getDeclaredMethod("initLineGame", Activity.class);

            Object object = method.invoke(null, activity);
            resultCode = (boolean) object;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return resultCode;
    }

    /**
     * Replaced on every init call by initOpenChat; followLineOA and openChatApi both read it, so
     * they need init to have run first.
     */
    private UniLineGameApiWrapper uniLineGameApiWrapper;

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    /**
     * True only when str parses as a JSON object: "{\"a\":1}" gives true, while "Hello" and "[1]"
     * give false because both throw JSONException.
     */
    private static boolean isJsonObj(String str) {
        boolean is = false;
        try {
            new JSONObject(str);
            is = true;
        } catch (JSONException e) {
        }
        return is;
    }

    /**
     * Matching is case-insensitive through toUpperCase; for example "zh_tw" becomes "ZH_TW" and
     * maps to "zh-Hant", while "EN" matches no case and falls back to "en". A null code throws
     * NullPointerException, which extendFunc catches.
     */
    private static String getTridentLanguageCode(final String languageCode) {
        String result = languageCode.toLowerCase();
        switch (languageCode.toUpperCase()) {
            case "ZH_HANS":
            case "ZH_CN":
                result = "zh-Hans";
                break;
            case "ZH_HANT":
            case "ZH_HK":
            case "ZH_TW":
                result = "zh-Hant";
                break;
        }

        return result;
    }

    /**
     * Completes through initFinish with code 0 or 1; success is reported immediately when the Mpay
     * path succeeds or Trident is already initialized or initializing.
     */
    @Override
    public void init(OnFinishInitListener listener) {

        UniSdkUtils.i(TAG, "init");

        // These features are set again on every call, before any early return.
        setFeature("FEATURE_HAS_FRIEND", true);
        setFeature("FEATURE_HAS_SHARE", true);

        // Casts myCtx to Activity, as the rest of the class does, so the context given to the
        // constructor must be an Activity.
        if (null == mLayoutInfo) {
            mLayoutInfo = new LayoutInfo();
            mLayoutInfo.init((Activity) myCtx);
        }

        final String appid = getPropStr("APPID");
        UniSdkUtils.i(TAG, "appid=" + appid);

        // On the netease_global channel, when the Mpay call succeeds, Trident initialization is
        // skipped entirely. followLineOA and openChatApi depend on uniLineGameApiWrapper, so both
        // paths create it.
        if ("netease_global".equalsIgnoreCase(SdkMgr.getInst().getChannel()) && initLinegame((Activity) myCtx)) {
            UniSdkUtils.i(TAG, "use netease_global init");
            initOpenChat();
            initFinish(listener, 0);
            saveClientLog("func", "init", "step", "onInitDone");
            return;
        }
        // Runs before the already-initialized check, so calling init again replaces
        // uniLineGameApiWrapper with a new instance even when Trident needs no work.
        initOpenChat();

        // Guards against re-entry: a second init while Trident is still initializing reports code
        // 0 at once instead of waiting for the pending initialization.
        if (null != TridentSDK.getInstance() && (TridentSDK.getInstance().isInitialized() || TridentSDK.getInstance().isInitializing())) {
            UniSdkUtils.i(TAG, "sdk inited or doing init");
            initFinish(listener, 0);
            saveClientLog("func", "init", "step", "onInitDone");
            return;
        }

        // The activity is registered before native modules load and before initialize is called.
        TridentSDK.setActivity((Activity) myCtx);

        try {
            // A false return or an exception is only logged; initialization still goes ahead with
            // the same configuration.
            if (!TridentNative.loadNativeModules()) {
                UniSdkUtils.e(TAG, "Failed to load native lib and modules!!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The app id is passed upper-cased, for example "abc" becomes "ABC"; the phase comes from
        // manifest meta-data.
        TridentConfiguration config = new TridentConfiguration(appid.toUpperCase());
        Phase applicationPhase = readPhaseFromMetaData();
        config.setApplicationPhase(applicationPhase);

        Vector<TridentBaseConfig> configurations = new Vector<>();
        configurations.add(config);

        // The callback maps success to code 0 and failure to 1; initFinish moves delivery to the
        // UI thread if the callback arrives on another thread.
        TridentSDK.getInstance().initialize(configurations, (isSuccessful, error) -> {
            UniSdkUtils.i(TAG, "initialize-onCallback: " + isSuccessful + "/" + error);
            initFinish(listener, !isSuccessful ? 1 : 0);
        });
    }

    /**
     * A null listener is ignored; otherwise finishInit runs directly on the main thread or is
     * posted to it with runOnUiThread.
     */
    private void initFinish(final OnFinishInitListener listener, final int code) {
        if (null == listener) {
            return;
        }

        if (isMainThread()) {
            listener.finishInit(code);
        } else {
            ((Activity) myCtx).runOnUiThread(() -> listener.finishInit(code));
        }
    }

    /**
     * Compares the main looper's thread id with the current thread id.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Falls back to ReleasePhase when the package lookup itself fails or when the manifest has no
     * meta-data bundle.
     */
    private Phase readPhaseFromMetaData() {
        // When the bundle exists but lacks the key, Util.convertToPhase receives null, and its
        // result decides the phase.
        Phase applicationPhase = Phase.ReleasePhase; // default phase
        try {
            PackageManager pm = myCtx.getApplicationContext().getPackageManager();
            ApplicationInfo metaInfo = pm.getApplicationInfo(myCtx.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (null != metaInfo.metaData) {
                String phaseName = metaInfo.metaData.getString(META_DATA_KEY_TRIDENT_SDK_PHASE);
                applicationPhase = Util.convertToPhase(phaseName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            UniSdkUtils.e(TAG, "e.getMessage() = " + e.getMessage());
        }

        return applicationPhase;
    }

    @Override
    public void login() {
        // Logs only; sign-in is not done by this class, so Trident calls that need an authorized
        // user depend on sign-in done elsewhere.
        UniSdkUtils.i(TAG, "login function not implemented, it's included in netease_global by Mpay.");
    }

    @Override
    public void logout() {
    }

    @Override
    public void sdkOnPause() {
        UniSdkUtils.i(TAG, "onPause");
        // Lifecycle events are forwarded to Trident's static handlers unconditionally, whichever
        // init path ran.
        TridentSDK.onPause();
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.i(TAG, "onResume");
        TridentSDK.onResume();
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.i(TAG, "onActivityResult: " + requestCode + "/" + resultCode + "/" + data);
        // Request code 113 is consumed here as an open-chat result and never reaches Trident;
        // every other code is forwarded to Trident.
        switch (requestCode) {
            case 113:
                try {
                    // The returned intent's "ext" extra must be a JSON object string; "result"
                    // (true only for RESULT_OK) and "msg" are added and the whole object goes to
                    // extendFuncCall. A null intent or malformed ext throws, is caught, and no
                    // callback is sent.
                    String ext = data.getStringExtra("ext");
                    JSONObject jsonObject = new JSONObject(ext);
                    jsonObject.putOpt("result", Activity.RESULT_OK == resultCode);
                    jsonObject.putOpt("msg", data.getStringExtra("msg"));
                    extendFuncCall(jsonObject.toString());
                    UniSdkUtils.i(TAG, "openChat");
                } catch (Exception e) {
                    e.printStackTrace();
                    UniSdkUtils.i(TAG, "openChat failed");
                }
                break;
            default:
                TridentSDK.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Asynchronous: only a successful profile with a non-null body calls queryMyAccountFinished;
     * every other outcome just logs.
     */
    @Override
    public void queryMyAccount() {
        UniSdkUtils.i(TAG, "queryMyAccount");
        saveClientLog("func", "queryMyAccount", "step", "query_my_account_start");
        // Without a ServiceManager nothing is reported to the caller apart from the client log
        // entry.
        if (null == ServiceManager.getInstance()) {
            UniSdkUtils.e(TAG, "null service manager");

            saveClientLog("func", "queryMyAccount", "step", "query_my_account_done", "code", "1", "msg", "null service manager");

            return;
        }

        GraphService graphService = (GraphService) ServiceManager.getInstance().getService(ServiceType.ServiceGraph);

        graphService.getProfile((isSuccessful, tridentProfile, error) -> {
            UniSdkUtils.i(TAG, "getProfile:" + isSuccessful + "/" + tridentProfile + "/" + error);
            // Error code and message are written whenever an error object exists, even alongside
            // success, and are never cleared, so the props keep the last error seen by any graph
            // call.
            if (null != error) {
                SdkMgr.getInst().setPropInt("NT_LINE_ERROR_CODE", error.getCode());
                SdkMgr.getInst().setPropStr("NT_LINE_ERROR_MESSAGE", error.getMessage());
            }
            if (isSuccessful && null != tridentProfile) {
                AccountInfo accountInfo = new AccountInfo();
                accountInfo.setAccountId(tridentProfile.getUserKey());
                accountInfo.setNickname(tridentProfile.getDisplayName());
                accountInfo.setIcon(tridentProfile.getPictureUrl());
                // A profile can arrive together with an error; its message is then carried in the
                // status message.
                if (null != error) {
                    accountInfo.setStatusMessage(error.getMessage());
                }

                // The same serialized account is stored in NT_LINE_PROFILE_MESSAGE and written to
                // the client log.
                String rawInfo = AccountInfo.json2Str(accountInfo);

                SdkMgr.getInst().setPropStr("NT_LINE_PROFILE_MESSAGE", rawInfo);

                queryMyAccountFinished(accountInfo);

                saveClientLog("func", "queryMyAccount", "step", "query_my_account_done", "code", "0", "raw", rawInfo);
            } else {
                // On failure queryMyAccountFinished is never called; the caller learns the outcome
                // only from the error props.
                UniSdkUtils.e(TAG, "no valid profile");

                saveClientLog("func", "queryMyAccount", "step", "query_my_account_done", "code", "1", "msg", "no valid profile");
            }
        });
    }


    // friend

    @Override
    public void queryFriendListInGame() {
        UniSdkUtils.i(TAG, "queryFriendListInGame");
        if (null == ServiceManager.getInstance()) {
            UniSdkUtils.e(TAG, "null service manager");
            return;
        }

        GraphService graphService = (GraphService) ServiceManager.getInstance().getService(ServiceType.ServiceGraph);

        int startIndex = SdkMgr.getInst().getPropInt("NT_QUERY_FRIENDS_IN_GAME_START_INDEX", 0);
        int count = SdkMgr.getInst().getPropInt("NT_QUERY_FRIENDS_IN_GAME_COUNT", 100);
        // The total is reset to 0 before the request, so a failed query leaves it at 0 rather than
        // at a previous total.
        SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", 0);

        graphService.getGameFriends(startIndex, count, (isSuccessful, gameFriendListResponse, graphServiceError) -> {
            UniSdkUtils.i(TAG, "getGameFriends: " + isSuccessful + "/" + gameFriendListResponse + "/" + graphServiceError);
            if (null != graphServiceError) {
                SdkMgr.getInst().setPropInt("NT_LINE_ERROR_CODE", graphServiceError.getCode());
                SdkMgr.getInst().setPropStr("NT_LINE_ERROR_MESSAGE", graphServiceError.getMessage());
            }
            if (isSuccessful && null != gameFriendListResponse) {

                List<AccountInfo> invitees = new LinkedList<>();

                // On success the server's total, offset and limit overwrite the paging props, and
                // the next call starts from those values.
                SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", gameFriendListResponse.m_total);
                SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_IN_GAME_START_INDEX", gameFriendListResponse.m_offset);
                SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_IN_GAME_COUNT", gameFriendListResponse.m_limit);

                for (UserProfile item : gameFriendListResponse.m_userProfiles) {
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccountId(item.getUserKey());
                    accountInfo.setNickname(item.getDisplayName());
                    accountInfo.setIcon(item.getPictureUrl());
                    accountInfo.setInGame(true);
                    // Rank holds the provider id's numeric value and remark holds the provider
                    // key, since AccountInfo has no dedicated fields for them.
                    accountInfo.setRank(item.getProviderId().getValue());
                    accountInfo.setRemark(item.getProviderKey());

                    UniSdkUtils.i(TAG, "item: " + accountInfo);

                    invitees.add(accountInfo);
                }

                UniSdkUtils.i(TAG, "list: " + invitees);

                queryFriendListInGameFinished(invitees);
            } else {
                UniSdkUtils.e(TAG, "no valid response");
            }
        });
    }

    /**
     * Same flow as queryFriendListInGame but for non-game friends, with its own NT_QUERY_FRIENDS_*
     * paging props (defaults 0 and 100) and inGame set to false.
     */
    @Override
    public void queryFriendList() {
        UniSdkUtils.i(TAG, "queryFriendList");
        if (null == ServiceManager.getInstance()) {
            UniSdkUtils.e(TAG, "null service manager");
            return;
        }

        GraphService graphService = (GraphService) ServiceManager.getInstance().getService(ServiceType.ServiceGraph);

        int startIndex = SdkMgr.getInst().getPropInt("NT_QUERY_FRIENDS_START_INDEX", 0);
        int count = SdkMgr.getInst().getPropInt("NT_QUERY_FRIENDS_COUNT", 100);
        SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_TOTAL", 0);

        graphService.getNonGameFriends(startIndex, count, (isSuccessful, friendListResponse, graphServiceError) -> {
            UniSdkUtils.i(TAG, "getNonGameFriends: " + isSuccessful + "/" + friendListResponse + "/" + graphServiceError);
            if (null != graphServiceError) {
                SdkMgr.getInst().setPropInt("NT_LINE_ERROR_CODE", graphServiceError.getCode());
                SdkMgr.getInst().setPropStr("NT_LINE_ERROR_MESSAGE", graphServiceError.getMessage());
            }
            if (isSuccessful && null != friendListResponse) {

                List<AccountInfo> invitees = new LinkedList<>();

                SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_TOTAL", friendListResponse.m_total);
                SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_START_INDEX", friendListResponse.m_offset);
                SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_COUNT", friendListResponse.m_limit);

                for (UserProfile item : friendListResponse.m_userProfiles) {
                    AccountInfo accountInfo = new AccountInfo();
                    accountInfo.setAccountId(item.getUserKey());
                    accountInfo.setNickname(item.getDisplayName());
                    accountInfo.setIcon(item.getPictureUrl());
                    accountInfo.setInGame(false);
                    accountInfo.setRank(item.getProviderId().getValue());
                    accountInfo.setRemark(item.getProviderKey());

                    UniSdkUtils.i(TAG, "item: " + accountInfo);

                    invitees.add(accountInfo);
                }

                UniSdkUtils.i(TAG, "list: " + invitees);

                queryFriendListFinished(invitees);
            } else {
                UniSdkUtils.e(TAG, "no valid response");
            }
        });
    }

    /**
     * Logs only; no invitee list is ever produced.
     */
    @Override
    public void queryAvailablesInvitees() {
        UniSdkUtils.i(TAG, "queryAvailablesInvitees");
    }

    /**
     * Every path ends in shareFinished: early failures report false synchronously, and the graph
     * send reports its own success flag.
     */
    @Override
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.i(TAG, "share: " + shareInfo);
        if (null == ServiceManager.getInstance()) {
            UniSdkUtils.e(TAG, "null service manager");
            shareFinished(false);
            return;
        }

        List toList = shareInfo.getToUserList();
        // A null or empty receiver list fails before any message is built.
        if (null == toList || toList.isEmpty()) {
            UniSdkUtils.e(TAG, "no receivers");
            shareFinished(false);
            return;
        }

        String lineMessage;
        JSONObject lineMessageJson = new JSONObject();
        String jsonString = shareInfo.getExtJson();
        // Receivers are copied into a Vector because sendMessage takes one.
        Vector usersToRecv = new Vector(toList);
        // An empty extJson means the message is built from template fields; otherwise extJson must
        // parse as a JSON object and is sent as given.
        if (TextUtils.isEmpty(jsonString)) {
            String templateId = shareInfo.getTemplateId();
            // The template path requires a template id; without one the share fails immediately.
            if (TextUtils.isEmpty(templateId)) {
                UniSdkUtils.e(TAG, "templateId not set.");
                shareFinished(false);
                return;
            }
            try {
                lineMessageJson.putOpt("templateId", templateId);
                String previewUrl = shareInfo.getImage();
                if (!TextUtils.isEmpty(previewUrl)) {
                    lineMessageJson.putOpt("previewUrl", previewUrl);
                }
                String titleParams = shareInfo.getTitle();
                if (!TextUtils.isEmpty(titleParams)) {
                    // A title that parses as a JSON object becomes titleParams directly; plain
                    // text is wrapped, so "Hi" becomes {"paramTitle":"Hi"}.
                    if (isJsonObj(titleParams)) {
                        JSONObject titleParamsJson = new JSONObject(titleParams);
                        lineMessageJson.putOpt("titleParams", titleParamsJson);
                    } else {
                        JSONObject titleParamsJsonObject = new JSONObject();
                        titleParamsJsonObject.putOpt("paramTitle", titleParams);
                        lineMessageJson.putOpt("titleParams", titleParamsJsonObject);
                    }
                }
                // Each non-null map becomes a JSON object with the same keys; putOpt skips entries
                // whose key or value is null.
                Map<String, String> textParamsMap = shareInfo.getTextMsg();
                if (null != textParamsMap) {
                    JSONObject textParamsJson = new JSONObject();
                    for (Map.Entry<String, String> entry : textParamsMap.entrySet()) {
                        textParamsJson.putOpt(entry.getKey(), entry.getValue());
                    }
                    lineMessageJson.putOpt("textParams", textParamsJson);
                }
                Map<String, String> subTextParamsMap = shareInfo.getSubTextMsg();
                if (null != subTextParamsMap) {
                    JSONObject subtextParamsJson = new JSONObject();
                    for (Map.Entry<String, String> entry : subTextParamsMap.entrySet()) {
                        subtextParamsJson.putOpt(entry.getKey(), entry.getValue());
                    }
                    lineMessageJson.putOpt("subTextParams", subtextParamsJson);
                }
                Map<String, String> altTextParamsMap = shareInfo.getAltTextMsg();
                if (null != altTextParamsMap) {
                    JSONObject altTextParamsJson = new JSONObject();
                    for (Map.Entry<String, String> entry : altTextParamsMap.entrySet()) {
                        altTextParamsJson.putOpt(entry.getKey(), entry.getValue());
                    }
                    lineMessageJson.putOpt("altTextParams", altTextParamsJson);
                }
                Map<String, String> linkTextParamsMap = shareInfo.getLinkTextMsg();
                if (null != linkTextParamsMap) {
                    JSONObject linkTextParamsJson = new JSONObject();
                    for (Map.Entry<String, String> entry : linkTextParamsMap.entrySet()) {
                        linkTextParamsJson.putOpt(entry.getKey(), entry.getValue());
                    }
                    lineMessageJson.putOpt("linkTextParams", linkTextParamsJson);
                }
                // linkUriParams is always present, even as {}. The a-link and i-link maps are
                // merged into one object, so an i-link entry replaces an a-link entry with the
                // same key.
                JSONObject linkUriParamsJson = new JSONObject();
                Map<String, String> aLinkParamsMap = shareInfo.getALinkParams();
                if (null != aLinkParamsMap) {
                    for (Map.Entry<String, String> entry : aLinkParamsMap.entrySet()) {
                        linkUriParamsJson.putOpt(entry.getKey(), entry.getValue());
                    }
                }
                Map<String, String> iLinkParamsMap = shareInfo.getILinkParams();
                if (null != iLinkParamsMap) {
                    for (Map.Entry<String, String> entry : iLinkParamsMap.entrySet()) {
                        linkUriParamsJson.putOpt(entry.getKey(), entry.getValue());
                    }
                }
                lineMessageJson.putOpt("linkUriParams", linkUriParamsJson);
            } catch (Exception e) {
                e.printStackTrace();
                UniSdkUtils.e(TAG, "json error");
                shareFinished(false);
                return;
            }
        } else {
            try {
                lineMessageJson = new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
                UniSdkUtils.e(TAG, "json string is error! json:" + jsonString);
                shareFinished(false);
                return;
            }
        }
        lineMessage = lineMessageJson.toString();
        GraphService graphService = (GraphService) ServiceManager.getInstance().getService(ServiceType.ServiceGraph);

        UniSdkUtils.i(TAG, "usersToRecv: " + usersToRecv);
        UniSdkUtils.i(TAG, "jsonToSend: " + lineMessageJson);

        // Error code and message go to the shared error props before the send result is reported.
        graphService.sendMessage(usersToRecv, lineMessage, (isSuccess, graphServiceError) -> {
            UniSdkUtils.i(TAG, "sendMessage: " + isSuccess + "/" + graphServiceError);
            if (null != graphServiceError) {
                SdkMgr.getInst().setPropInt("NT_LINE_ERROR_CODE", graphServiceError.getCode());
                SdkMgr.getInst().setPropStr("NT_LINE_ERROR_MESSAGE", graphServiceError.getMessage());
            }

            shareFinished(isSuccess);
        });
    }

    // api

    private void getInformation(JSONObject jsonObject) throws Exception {
        TridentSDK tridentSDK = TridentSDK.getInstance();
        AuthManager authManager = AuthManager.getInstance();

        jsonObject.putOpt("sdkVersion", TridentSDK.sdkVersion());
        jsonObject.putOpt("appId", tridentSDK.getAppId());
        jsonObject.putOpt("phase", tridentSDK.getPhase().toString());
        Set<ServiceType> serviceTypes = tridentSDK.getAllowedServices();

        JSONArray allowedServicesJson = new JSONArray();
        for (ServiceType item : serviceTypes) {
            allowedServicesJson.put(item.toString());
        }
        jsonObject.putOpt("allowedServices", allowedServicesJson);

        Set<Phase> phases = tridentSDK.getAllowedPhases();
        JSONArray allowedPhaseJson = new JSONArray();
        for (Phase item : phases) {
            // Phases are added as enum objects, which JSONArray serializes through toString, so
            // they appear as strings like the services.
            allowedPhaseJson.put(item);
        }
        jsonObject.putOpt("allowedPhases", allowedPhaseJson);

        jsonObject.putOpt("uuid", tridentSDK.getUUID());
        jsonObject.putOpt("language", tridentSDK.getUILanguage().toString());
        // The reply carries the current access token, user key and token times from AuthManager.
        jsonObject.putOpt("signedIn", authManager.isAuthorized());
        jsonObject.putOpt("accessToken", authManager.getAccessToken());
        jsonObject.putOpt("userKey", authManager.getUserKey());
        jsonObject.putOpt("providerType", authManager.getProviderId().toString());
        jsonObject.putOpt("accessTokenCreatedTime", authManager.getAccessTokenCreatedTime());
        jsonObject.putOpt("accessTokenExpireTime", authManager.getAccessTokenExpireTime());
        jsonObject.putOpt("proxyServer", tridentSDK.getPreferedProxyServerHost());
        jsonObject.putOpt("gameServer", tridentSDK.getGameServerUrl());
        jsonObject.putOpt("secureGameServer", tridentSDK.getSecureGameServerUrl());
        jsonObject.putOpt("cdnServer", tridentSDK.getCdnServerUrl());

        extendFuncCall(jsonObject.toString());
    }

    /**
     * Synchronized and idempotent: it acts only when a web view was opened and a follow request is
     * pending, replies once, then clears both so later notifies do nothing.
     */
    private synchronized void dealWebViewCallback() {
        if (!hasOpenWebView || null == mFollowOAObj) {
            return;
        }

        if (TextUtils.isEmpty(lineAccount)) {
            dealFollowOAError(10, "unknown error.", mFollowOAObj);
        } else {
            dealFollowOASuccess(mFollowOAObj);
        }
        hasOpenWebView = false;
        mFollowOAObj = null;
    }

    @Override
    public void extendFunc(String jsonString) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonString);
        TridentSDK tridentSDK = TridentSDK.getInstance();
        if (null == tridentSDK || !tridentSDK.isInitialized()) {
            UniSdkUtils.i(TAG, "sdk not init at this time");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // A missing methodId gives "" and falls to default, so nothing happens.
            String methodId = jsonObject.optString("methodId");
            switch (methodId) {
                case "setLanguage":
                    // The language comes from the LANGUAGE_CODE prop, not from the request JSON.
                    tridentSDK.setUILanguage(getTridentLanguageCode(SdkMgr.getInst().getPropStr("LANGUAGE_CODE")));
                    break;

                case "getLanguage":
                    jsonObject.putOpt("result", tridentSDK.getUILanguageByCode());
                    extendFuncCall(jsonObject.toString());
                    break;

                case "getInformation":
                    getInformation(jsonObject);
                    break;

                // All these names go to openChatApi, which passes the methodId on to
                // OpenChatClient; the log line is written after the asynchronous call has only
                // started.
                case "openChatTos":
                case "checkStatusOfTermsOfUser":
                case "checkOpenChatRoomHasCreated":
                case "checkOpenChatRoomHasJoined":
                case "checkJoinedRoom":
                case "checkRoomHasJoined":
                case "getAllRoomList":
                case "getJoinedRoomList":
                case "getOpenChatRooms":
                case "createOpenChatRoom":
                case "createRoom":
                case "joinOpenChatRoom":
                case "openChatRoom":
                case "joinRoom":
                case "sendMessage":
                case "sendMessagesToOpenChatRoom":
                case "sendMessageToOpenChatRoom":
                case "getRoomInfo":
                case "updateOpenChatRoomProfile":
                case "updateRoomImage":
                case "updateRoomProfileImage":
                case "updateRoomProfileName":
                    openChatApi(methodId, jsonObject);
                    saveClientLog("func", "extendFunc", "step", "open_chat_start", "raw", jsonObject.toString());
                    break;

                case "followLineOA":
                    saveClientLog("func", "extendFunc", "step", "follow_line_oa_start", "raw", jsonObject.toString());
                    // Parameter errors thrown by followLineOA reply at once with code 10;
                    // mFollowOAObj is stored only when the call returned normally.
                    try {
                        followLineOA(jsonObject);
                        mFollowOAObj = jsonObject;
                    } catch (Exception e) {
                        dealFollowOAError(10, e.getMessage(), jsonObject);
                    }

                    break;
                // The web view's notify is what triggers the pending follow reply.
                case "ngwebview_notify_native":
                    dealWebViewCallback();
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void followLineOA(JSONObject jsonObject) throws Exception {
        if (null == jsonObject) {
            throw new Exception("jsonObject is empty");
        }

        boolean isFullScreen = jsonObject.optBoolean("isFullScreen", false);
        final String location = jsonObject.optString("location", "JP");
        final String language = jsonObject.optString("language", "ja");
        final String id = jsonObject.optString("id", "@497dhbpb");
        String tempApiDomain = jsonObject.optString("apiDomain", "https://tricommon-release-pfoasimpleadditionui-8080.gcld-line.com/");
        if (!tempApiDomain.startsWith("https://") && !tempApiDomain.startsWith("http://")) {
            tempApiDomain = "https://" + tempApiDomain;
        }
        if (!tempApiDomain.endsWith("/")) {
            tempApiDomain += "/";
        }
        final String apiDomain = tempApiDomain;
        final String url = String.format("%soa/v1.0/view/location/%s/language/%s/os/Android?id=%s",
                apiDomain,
                location,
                language,
                id);

        // After normalization apiDomain is never empty; this catches location, language or id
        // given as explicit empty strings, which optString returns as "" rather than the default.
        if (TextUtils.isEmpty(location)
                || TextUtils.isEmpty(language)
                || TextUtils.isEmpty(apiDomain)
                || TextUtils.isEmpty(id)) {
            throw new Exception("parameter is error:" + jsonObject.toString());
        }

        UniSdkUtils.i(TAG, "url:" + url);
        // Asynchronous: success records the user id and opens the web view; failure replies with
        // the wrapper's code and message.
        uniLineGameApiWrapper.fetchCookie(apiDomain, new LineGameCookieCallback() {
            @Override
            public void onSuccess(final String userId, final String cookie) {
                UniSdkUtils.d(TAG, "openWebView");
                lineAccount = userId;
                openWebView(isFullScreen, url, jsonObject);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                dealFollowOAError(code, errorMsg, jsonObject);
            }
        });
    }

    /**
     * Replies with the original request plus result {"code":0,"UserKey":lineAccount}; a JSON error
     * is only printed and no reply is sent.
     */
    private void dealFollowOASuccess(JSONObject jsonObject) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", 0);
            resultJson.put("UserKey", lineAccount);
            jsonObject.put("result", resultJson);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reply shape as the success case, with the given code and message in result; a null
     * message is stored through put as a removal, so msg is then absent.
     */
    private void dealFollowOAError(int code, String errorMsg, JSONObject jsonObject) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("code", code);
            resultJson.put("msg", errorMsg);
            jsonObject.put("result", resultJson);
            extendFuncCall(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an NGWebViewOpenURL request through ntExtendFunc. Full screen is used when asked for
     * or when no layout exists; otherwise a borderless square popup from LayoutInfo is shown with
     * an 80x80 close button.
     */
    private void openWebView(boolean isFullScreen, String url, JSONObject jsonObject) {
        UniSdkUtils.d(TAG, "openWebView:" + url);
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("methodId", "NGWebViewOpenURL");
            jsonObj.put("scriptVersion", "1.0.1");
            jsonObj.put("URLString", url);
            jsonObj.put("isSingleProcess", "1");

            if (isFullScreen || null == mLayoutInfo) {
                jsonObj.put("navigationBarVisible", "1");
                jsonObj.put("isFullScreen", "1");
                jsonObj.put("supportBackKey", "1");
                jsonObj.put("closeButtonVisible", "1");
            } else {
                //不显示标题栏
                jsonObj.put("navigationBarVisible", "0");
                //设定webview的大小和位置
                jsonObj.put("width", mLayoutInfo.mLayoutWidth);
                jsonObj.put("height", mLayoutInfo.mLayoutHeight);
                jsonObj.put("origin_x", mLayoutInfo.x);
                jsonObj.put("origin_y", mLayoutInfo.y);

                //关闭按钮相关
                jsonObj.put("closeButtonVisible", "1");
                //按钮大小
                jsonObj.put("cls_btn_width", 80);
                jsonObj.put("cls_btn_height", 80);
                //按钮位置
                jsonObj.put("cls_btn_origin_x", mLayoutInfo.mLayoutWidth - 90);
                jsonObj.put("cls_btn_origin_y", 10);
            }
            SdkMgr.getInst().ntExtendFunc(jsonObj.toString());
            // Set only after the hand-off succeeded, so dealWebViewCallback replies only for a web
            // view that was actually requested.
            hasOpenWebView = true;
        } catch (Exception e) {
            // Any failure clears the flag and replies at once with code 10.
            hasOpenWebView = false;
            dealFollowOAError(10, "openWebView Error", jsonObject);
        }
    }


    /**
     * Replies {"methodId", "code":0, "responseBody"}; a null result is skipped by putOpt, leaving
     * responseBody out.
     */
    private void dealSuccess(String methodId, String result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("methodId", methodId);
            jsonObject.putOpt("code", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.putOpt("responseBody", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        extendFuncCall(jsonObject.toString());
    }

    /**
     * Here code is stored as a string, for example 3 becomes "3", while dealSuccess writes a
     * number; null message or body fields are left out.
     */
    private void dealFailed(String methodId, int errorCode, String errorMsg, String resultBody) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("methodId", methodId);
            jsonObject.putOpt("code", "" + errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.putOpt("error_msg", errorMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.putOpt("responseBody", resultBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        extendFuncCall(jsonObject.toString());
    }


    /**
     * Fetches credentials first, then initializes OpenChatClient and runs the method
     * asynchronously. onSuccess passes the wrapper's token string as skipType, and onSkip uses
     * Trident's access token instead. Every outcome replies once through dealSuccess or
     * dealFailed, and exceptions while starting the call reply with code 3.
     */
    public void openChatApi(final String methodId, final JSONObject jsonObject) throws Exception {

        UniSdkUtils.i(TAG, "openChatApi#" + methodId + " start");

        // 获取api认证信息
        uniLineGameApiWrapper.fetchCredentials(new UniLineGameApiWrapper.OnFetchCredentialCallback() {
            @Override
            public void onSuccess(String skipType) {
                try {
                    // api初始化
                    OpenChatClient.getInstance().init(jsonObject, getPropStr("APPID"), uniLineGameApiWrapper);
                    // 调用拉起聊天室api
                    OpenChatClient.getInstance().openChatApi((Activity) myCtx, methodId, skipType, jsonObject, new OpenChatCallback() {
                        @Override
                        public void onSuccess(String responseStr) {
                            UniSdkUtils.i(TAG, "openChatApi#" + methodId + " onSuccess:" + (responseStr != null ? responseStr : ""));
                            dealSuccess(methodId, responseStr);
                            saveClientLog("func", "extendFunc", "step", "open_chat_done", "raw", jsonObject.toString(), "result", responseStr);
                        }

                        @Override
                        public synchronized void onFailed(int errorCode, String errorMsg) {
                            UniSdkUtils.i(TAG, "openChatApi#" + methodId + " onFailed:" + (errorMsg != null ? errorMsg : ""));
                            dealFailed(methodId, errorCode, errorMsg, jsonObject.toString());

                            saveClientLog("func", "extendFunc", "step", "open_chat_done", "code", String.valueOf(errorCode), "msg", errorMsg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dealFailed(methodId, 3, "open chat api error", "");
                    saveClientLog("func", "extendFunc", "step", "open_chat_done", "code", "10", "msg", "open chat api error");
                }

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed credential fetch with an empty message is reported as "invalid token".
                dealFailed(methodId, errorCode, (TextUtils.isEmpty(errorMsg)) ? "invalid token" : errorMsg, "");
            }

            @Override
            public void onSkip() {
                // Unlike onSuccess, this branch writes no client log entries for the result.
                try {
                    String skipType = AuthManager.getInstance().getAccessToken();
                    // api初始化
                    OpenChatClient.getInstance().init(jsonObject, getPropStr("APPID"), uniLineGameApiWrapper);
                    // 调用拉起聊天室api
                    OpenChatClient.getInstance().openChatApi((Activity) myCtx, methodId, skipType, jsonObject, new OpenChatCallback() {
                        @Override
                        public void onSuccess(String responseStr) {
                            dealSuccess(methodId, responseStr);
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                            dealFailed(methodId, errorCode, errorMsg, jsonObject.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    dealFailed(methodId, 3, "open chat api error", "");
                }
            }
        });
    }

    /*****************************         Line OpenChat Api          *****************************/

    public void initOpenChat() {
        UniSdkUtils.i(TAG, "initOpenChat");
        String channel = SdkMgr.getInst().getAppChannel();
        String deviceId = super.getDeviceId();
        String appId = SdkMgr.getInst().getPropStr("APPID");
        String domain = SdkMgr.getInst().getPropStr("DOMAIN");
        String languageCode = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");

        uniLineGameApiWrapper = new UniLineGameApiWrapper();
        uniLineGameApiWrapper.init((Activity) myCtx, appId, deviceId, domain, channel, languageCode, true);
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    /**
     * Treats the arguments as key/value pairs; an odd trailing key is dropped, so
     * ("func","init","step") logs {"func":"init"}. Null values are skipped, and any failure is
     * only logged as a warning.
     */
    private void saveClientLog(String... vs) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (null != vs && 1 < vs.length) {
                for (int i = 0; i < vs.length - 1; i += 2) {
                    jsonObject.putOpt(vs[i], vs[i + 1]);
                }
            }
            super.saveClientLog(null, jsonObject.toString());
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
    }


    /**
     * Measures the display, forces it to match the activity's requested orientation, and derives a
     * centered square popup used by openWebView.
     */
    public static class LayoutInfo {
        private int mScreenWidth;//real value
        private int mScreenHeight;//real value
        public float mDensity;//density value
        public int x;
        public int y;
        public int mLayoutWidth;
        public int mLayoutHeight;

        /**
         * The square side is 80% of the shorter side, truncated: on 2400x1080 the side is 864, x =
         * (2400 - 864) / 2 = 768 and y = (1080 - 864) / 2 = 108.
         */
        private void computeLayout() {
            int w = mScreenWidth;
            int h = mScreenHeight;

            if (w >= h) {
                mLayoutHeight = (int) (h * 0.8);
                mLayoutWidth = mLayoutHeight;
            } else {
                mLayoutWidth = (int) (w * 0.8);
                mLayoutHeight = mLayoutWidth;
            }

            x = (mScreenWidth - mLayoutWidth) / 2;
            y = (mScreenHeight - mLayoutHeight) / 2;
        }

        private void init(Activity activity) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mDensity = metrics.density;
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
            int densityDpi = metrics.densityDpi;

            // One specific model at 320 dpi reporting 2201x1080 in either orientation is replaced
            // with 1467x720 in the same orientation; every other device keeps the reported size.
            if ("vivo X21UD A".equals(Build.MODEL)) {
                if (320 == densityDpi && 2201 == mScreenWidth && 1080 == mScreenHeight) {
                    mScreenWidth = 1467;
                    mScreenHeight = 720;
                } else if (320 == densityDpi && 1080 == mScreenWidth && 2201 == mScreenHeight) {
                    mScreenWidth = 720;
                    mScreenHeight = 1467;
                }
            }

            // Platform orientation constants 0 and 6 (landscape, sensorLandscape) force width >=
            // height, and 1 and 7 (portrait, sensorPortrait) force height >= width by swapping;
            // any other value keeps the reported size.
            int orientation = getGameActivityScreenOrientation(activity);
            switch (orientation) {
                case 0:
                case 6: {
                    if (mScreenWidth < mScreenHeight) {
                        int tmp = mScreenWidth;
                        mScreenWidth = mScreenHeight;
                        mScreenHeight = tmp;
                    }
                    break;
                }
                case 1:
                case 7: {

                    if (mScreenWidth > mScreenHeight) {
                        int tmp = mScreenWidth;
                        mScreenWidth = mScreenHeight;
                        mScreenHeight = tmp;
                    }
                    break;
                }
                default:
                    break;
            }
            computeLayout();
        }

        private int getGameActivityScreenOrientation(Activity activity) {
            return activity.getRequestedOrientation();
        }


        /**
         * True only above 16:9: 2400x1080 gives about 2.22 and returns true, while 1920x1080
         * rounds to the same float as 16/9 and returns false.
         */
        private boolean isWideScreen() {
            float ratio = 1.0f * mScreenWidth / mScreenHeight;
            if (ratio > (16.0f / 9)) {
                return true;
            }
            return false;
        }
    }
}
