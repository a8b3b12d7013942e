/*
 * Adds overseas minor (child) protection to the host SDK. The host sends login results and JSON
 * commands through extendFunc. After login, the code either checks the account's status or runs a
 * requested action: PIN check or reset, parent or adult verification, purchase limit, or revoking
 * the login authorisation. Each action first decodes the login data held in host properties, calls
 * the ChildProtection service, and answers through onExtendFuncCallback, or through onLoginDone
 * for login-time checks. Pages returned by the service wait in MethodCache and are shown one at a
 * time in the host web view. The page posts its results as ngwebview_notify_native messages, which
 * are stored on the current queue entry, and its close message finishes that entry and opens the
 * next one. The MINOR_STATUS host property, mirrored in a field and read as 300 when absent, is
 * shared state that many of these paths read and rewrite.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.OnCPTCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.oversea.cpt.ChildProtection;
import com.netease.ntunisdk.oversea.cpt.MethodCache;
import com.netease.ntunisdk.oversea.cpt.SDKContext;
import com.netease.ntunisdk.oversea.cpt.UniSAuthData;
import com.netease.ntunisdk.oversea.cpt.WebCacheData;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Logger;
import com.netease.ntunisdk.oversea.cpt.tasks.AgeVerifyResponse;
import com.netease.ntunisdk.oversea.cpt.tasks.QueryResponse;
import com.netease.ntunisdk.oversea.cpt.tracker.Monitor;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * This plugin never performs a login itself: login, logout and the account getters are empty or
 * return null, and all real work starts from extendFunc messages.
 */
public class SdkOverseaChildProtection extends SdkBase {

    /**
     * In-memory copy of the MINOR_STATUS host property. Most paths reload it from the property
     * before use and write both together, and every native client log reports this field rather
     * than the property.
     */
    private int currentMinorStatus; // 底座保存的MINOR_STATUS
    /**
     * Queue entry whose page is currently shown. Page messages store their result body on it with
     * setResult, and onWebViewClose reads that result to build the reply before clearing the
     * field.
     */
    private WebCacheData mCurrentMethod;
    /**
     * True from a successful open request until the close message arrives. While it is true, new
     * pages wait in MethodCache instead of opening over the current one.
     */
    private boolean hasOpenWebView;

    /**
     * 未成年状态
     */
    public static final String MINOR_STATUS = "minor_status";

    /**
     * 未成年ISO
     */
    public static final String MINOR_ISO_CODE = "MINOR_ISO_CODE";
    /**
     * Host int property holding the account's status. Every read in this class uses 300 as the
     * default when the property is absent.
     */
    private static final String PROP_MINOR_STATUS = "MINOR_STATUS";
    private static final String IS_ADULT = "is_adult";
    private static final String BODY = "body";

    // 渠道名称，进行渠道区分的
    private static final String CHANNEL = "oversea_child_protection";

    /**
     * Returned by getUniSDKVersion.
     */
    private static final String SDK_VERSION = "1.2.0";

    private static final String TAG = "SdkOverseaChildProtection";

    /**
     * Host int property that gates the whole feature. updateConfig turns it into
     * enableOverseaChildProtection, and only the value 1 enables the feature.
     */
    private static final String ENABLE_OVERSEA_CHILD_PROTECT = "ENABLE_OVERSEA_CHILD_PROTECT";

    /**
     * Reply key for adultVerify. Its value is set in openAdultVerifyView when the reply can be
     * given at once, and in onWebViewClose after the verification page closes.
     */
    private static final String VERIFY_STATUS = "verify_status";
    private static final String SUCCESS = "success";

    /**
     * When this host property is 1, onLoginDone rewrites login code 16 to 17 before passing it
     * back to the host.
     */
    private static final String GLOBAL_SWITCH_ACCOUNT = "GLOBAL_SWITCH_ACCOUNT";

    /**
     * These identifiers are read once in init and handed to ChildProtection.init; later calls do
     * not re-read them.
     */
    private String jfGameId;
    private String loginChannel;
    private String appChannel;

    /**是否开启网易未成年人防沉迷 0 or 1 Native 侧控制*/
    private boolean enableOverseaChildProtection = true;
    /**
     * Key the adult-verify page puts in its result body. has_passed 1 maps to verify_status 1 and
     * has_passed 0 maps to verify_status 2; any other value or no result leaves verify_status at
     * 0.
     */
    private static final String HAS_PASSED = "has_passed";

    //国际化防沉迷接入
    public SdkOverseaChildProtection(Context ctx) {
        super(ctx);

        // Sets the login plugin priority and two features on this plugin, marking it as an inner
        // second channel with no payment. What these settings change is decided by the host.
        setPropInt("LOGIN_PLUGIN_PRIORITY", 1);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);

        // Sets the default on this plugin to 0 (off). updateConfig reads the switch from the
        // SdkMgr instance, so the game enables the feature by setting that property to 1.
        setPropInt(ENABLE_OVERSEA_CHILD_PROTECT, 0); // 0:关闭 1:开启
    }

    /**
     * Captures channel identifiers and the language, applies configuration, hooks trace
     * forwarding, and initialises the ChildProtection singleton. It then reports finishInit(0)
     * without waiting on the service and whether or not the feature is enabled.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG,"onInit");

        jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        loginChannel = SdkMgr.getInst().getChannel();
        appChannel = SdkMgr.getInst().getPropStr("APP_CHANNEL");

        try {
            // Logger debug output follows DEBUG_MODE. Any failure while reading that property is
            // ignored, so init still finishes.
            Logger.setDebug(SdkMgr.getInst().getPropInt("DEBUG_MODE", 0) == 1);
        } catch (Exception e) {
            //ignore
        }
        String currentLanguage = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");

        SDKContext.getInstance().setLanguage(currentLanguage);

        // Runs before ChildProtection.init so that SDKContext already holds the debug mode, gas
        // url and host region when the service is initialised.
        updateConfig();

        // Traces reported by the service's Monitor are forwarded to client logs by
        // MonitorCallback.
        ChildProtection.getInstance().setCallback(new MonitorCallback());

        UniSdkUtils.d(TAG, " >> init" + " : channelID:" + loginChannel + ", appChannel:" + appChannel
                + ",enableOverseaChildProtection:" + enableOverseaChildProtection);
        ChildProtection.getInstance().init(jfGameId, appChannel, loginChannel);

        if(listener != null) {
            listener.finishInit(0);
        }
    }

    /**
     * Empty: this plugin never starts a login. It only acts on login results that arrive as
     * loginPlugin messages.
     */
    @Override
    public void login() {
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    /**
     * The same value filters commands in executeCPTApi: any command whose channel field differs
     * from it is ignored without a reply.
     */
    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getLoginUid() {
        // This plugin has no account of its own, so it has no uid or session to return.
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    /**
     * Single-argument entry point for host messages. On every call it refreshes the config and
     * language, then dispatches on methodId. Any JSON or runtime error is printed and swallowed,
     * so a malformed message produces no callback at all.
     */
    @Override
    public void extendFunc(String jsonStr) {
        try {
            updateConfig();
            UniSdkUtils.d(TAG, " enableOverseaChildProtection:" + enableOverseaChildProtection);
            String currentLanguage = SdkMgr.getInst().getPropStr("LANGUAGE_CODE");
            SDKContext.getInstance().setLanguage(currentLanguage);

            UniSdkUtils.d(TAG, "extendFunc：" + jsonStr);
            UniSdkUtils.d(TAG, "currentLanguage：" + currentLanguage);

            JSONObject jsonObject = new JSONObject(jsonStr);

            String methodId = jsonObject.optString("methodId");

            if ("loginPlugin".equals(methodId)) {
                // Login-time calls skip executeCPTApi, so the fallback switch and the server url
                // are applied here as well.
                boolean disableFallback = SdkMgr.getInst().getPropInt("DISABLE_OVERSEA_CHILD_PROTECT_FALLBACK", 0) == 1;
                SDKContext.getInstance().setDisableFallback(disableFallback);
                ChildProtection.getInstance().setHost(SdkMgr.getInst().getPropStr("OVERSEA_CHILD_PROTECT_SERVER_URL", ""));
                // getInt throws when loginDoneCode is missing, and the exception ends the call in
                // the catch below without any login callback.
                int code = jsonObject.getInt("loginDoneCode");

                // Codes 0, 13 and 130 start the protection check; any other code goes straight
                // back to the host through onLoginDone. For example, code 5 is returned as
                // loginDoneCode 5. Code 16 becomes 17 only when account switching is on.
                switch (code) {
                    case 0:
                    case 13:
                    case 130:
                        UniSdkUtils.d(TAG, "onLoginPlugin:" + code);
                        startChildProtectionByLogin(code);
                        break;
                    default:
                        onLoginDone(code);
                        break;
                }
            } else if ("ngwebview_notify_native".equals(methodId)) {
                UniSdkUtils.d(TAG, "extendFunc：ngwebview_notify_native");
                onJSCallback(jsonObject, methodId);
            } else {
                // Every other methodId is treated as a command. The plugin's own context is cast
                // to Activity here, so a context that is not an Activity throws into the catch
                // below and produces no reply.
                executeCPTApi((Activity) myCtx, methodId, jsonObject, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the host settings into SDKContext and the enable flag. It runs on init and on every
     * single-argument extendFunc, so a property changed at runtime takes effect on the next
     * message.
     */
    private void updateConfig() {
        boolean debug = SdkMgr.getInst().getPropInt("DEBUG_MODE", 0) == 1;

        SDKContext.getInstance().setDebugMode(debug);

        int enable = SdkMgr.getInst().getPropInt(ENABLE_OVERSEA_CHILD_PROTECT, -1);

        UniSdkUtils.d(TAG, " " + ENABLE_OVERSEA_CHILD_PROTECT + ":" + enable);

        // A missing enable property (-1) is written back to the host as 0, so later reads of the
        // property find an explicit "off".
        if (enable == -1) {
            SdkMgr.getInst().setPropInt(ENABLE_OVERSEA_CHILD_PROTECT, 0);
            enable = 0;
        }

        // Only exactly 1 enables the feature; 0, 2 and negative values all leave it off.
        enableOverseaChildProtection = enable == 1;

        setGasEnv();

        // The host region for the service comes from AAS_HOSTID_REGION and is empty when that
        // property is unset.
        String channel = SdkMgr.getInst().getPropStr("AAS_HOSTID_REGION", "");

        SDKContext.getInstance().setAasHostRegion(channel);
    }

    /**
     * Variant of extendFunc that carries extra objects. After the base class handles the message,
     * it runs a command with params[0] as the Activity. This happens only when there are at least
     * two params and the first one is an Activity. Unlike the single-argument version, it does not
     * refresh the config or language, and it routes every methodId to executeCPTApi.
     */
    @Override
    public void extendFunc(String jsonStr, Object... params) {
        super.extendFunc(jsonStr, params);

        try {
            UniSdkUtils.d(TAG, "extendFunc：" + jsonStr);

            JSONObject jsonObject = new JSONObject(jsonStr);

            String methodId = jsonObject.optString("methodId");
            if (params.length > 1) {
                Object obj = params[0];

                if (obj instanceof Activity) {
                    executeCPTApi((Activity) obj, methodId, jsonObject, false);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Common gate for all commands. The channel must equal CHANNEL, the feature must be on, and
     * the host must report a login. The fallback switch and the optional server url are then
     * pushed to the service before dispatching on methodId. An unknown methodId passes all gates
     * and then does nothing, with no reply.
     */
    private void executeCPTApi(final Activity context, final String methodId, final JSONObject object, final boolean isFromLogin) {
        final String channel = object.optString("channel", "");
        if (!CHANNEL.equals(channel)) {
            return;
        }

        // When the feature is disabled, checkCptDisable has already sent the "not support!" reply,
        // or finished the login, so this only stops.
        if(checkCptDisable(methodId, 0, isFromLogin)) {
            return;
        }

        if (!SdkMgr.getInst().hasLogin()) {
            // Error code 12 with an empty result tells the caller that a login is required before
            // any command.
            onExtendFuncCallback(methodId, new JSONObject(), 12, "require login");
            return;
        }

        String currentUrl = SdkMgr.getInst().getPropStr("OVERSEA_CHILD_PROTECT_SERVER_URL", "");
        int disableFallback = SdkMgr.getInst().getPropInt("DISABLE_OVERSEA_CHILD_PROTECT_FALLBACK", 0);

        UniSdkUtils.d(TAG, "DISABLE_OVERSEA_CHILD_PROTECT_FALLBACK：" + (disableFallback == 1));
        SDKContext.getInstance().setDisableFallback(disableFallback == 1);
        // An empty url leaves the service on whatever host it already had. The loginPlugin path,
        // by contrast, calls setHost even with an empty string.
        if (!TextUtils.isEmpty(currentUrl)) {
            UniSdkUtils.d(TAG, "currentUrl：" + currentUrl);

            ChildProtection.getInstance().setHost(currentUrl);
        }

        if ("resetPinCode".equals(methodId)) {
            resetPin(context, methodId);
        } else if ("checkPinCode".equals(methodId)) {
            String pin = object.optString("pinCode", "");
            verifyPin(context, pin, methodId);
        } else if ("parentVerify".equals(methodId)) { //家长认证，需要登录
            // The status is read fresh from the host property (300 when absent) and passed on, so
            // openChildProtection can decide whether the LVU step runs before the query.
            currentMinorStatus  = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
            openChildProtection(context, methodId, 0, currentMinorStatus, isFromLogin);
        } else if ("revokeLoginAuth".equals(methodId)) {
            revokeLoginAuth(context, methodId);
        } else if ("adultVerify".equals(methodId)) { // 成年认证，需要登录
            // ignore_pre 1 asks only for the verification page url and skips the already-passed
            // check in openAdultVerifyView.
            int ignore_pre = object.optInt("ignore_pre", 0);
            openAdultVerifyView(context, ignore_pre, methodId);
        } else if ("checkPinCodePage".equals(methodId)) {
            openPinView(context, methodId);
        } else if ("modifyPurchaseLimit".equalsIgnoreCase(methodId)) {
            openPayLimit(context, methodId);
        }
    }

    /**
     * Handles messages posted by the open page. The inner methodId in reqData selects the kind of
     * message. Result bodies are stored on mCurrentMethod for onWebViewClose to read later, and
     * any status a body carries is written to both the host property and the field. A missing
     * reqData or body records nothing.
     */
    private void onJSCallback(JSONObject callbackObj, String methodId) {
        JSONObject data = callbackObj.optJSONObject("reqData");

        if (data != null) {
            String childMethodId = data.optString("methodId");

            if ("parent_verify".equalsIgnoreCase(childMethodId)) {
                JSONObject body = data.optJSONObject(BODY);
                if (body != null) {
                    // -1 marks an absent status, so a body without minor_status leaves the stored
                    // status as it was but is still kept as the result.
                    int minor_status = body.optInt(MINOR_STATUS, -1);

                    if (minor_status != -1) {
                        SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, minor_status);
                        currentMinorStatus = minor_status;
                    }
                    mCurrentMethod.setResult(body);
                }
            } else if ("parent_pin".equalsIgnoreCase(childMethodId)) {
                JSONObject body = data.optJSONObject(BODY);
                if (body != null) {
                    mCurrentMethod.setResult(body);
                }
            } else if ("account_age_verification".equalsIgnoreCase(childMethodId)) {
                JSONObject body = data.optJSONObject(BODY);
                if (body != null) {
                    int minor_status = body.optInt(MINOR_STATUS, -1);

                    if (minor_status != -1) {
                        SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, minor_status);
                        currentMinorStatus = minor_status;
                    }
                    mCurrentMethod.setResult(body);
                }
            } else if ("client_log".equalsIgnoreCase(childMethodId)) {
                // Page analytics: only a non-empty button name adds event_name and event_data.
                // Otherwise an empty raw_info object is still logged.
                JSONObject body = data.optJSONObject(BODY);
                if (body != null) {
                    JSONObject rawInfo = body.optJSONObject("raw_info");
                    JSONObject rawJson = new JSONObject();

                    if (rawInfo != null) {
                        String button = rawInfo.optString("button");
                        try {
                            if (!TextUtils.isEmpty(button)) {
                                rawJson.put("event_name", button);
                                rawJson.put("event_data", rawInfo);
                            }
                        } catch (Exception e) {

                        }
                    }

                    // Reloaded from the host so the log carries the status most recently written
                    // by the host or by a page message.
                    currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
                    saveClientLog("func", "child_protect_h5",
                            "step", "child_protect_h5",
                            MINOR_STATUS, String.valueOf(currentMinorStatus),
                            "raw_info", rawJson.toString());
                }
            } else if ("closeWebView".equalsIgnoreCase(childMethodId)) {
                // closeSource defaults to "button" when absent and is compared without regard to
                // case.
                String closeSource = data.optString("closeSource", "button");
                onWebViewClose("button".equalsIgnoreCase(closeSource));
            }
        }
    }

    /**
     * Finishes the entry whose page just closed and then opens the next queued page. The body runs
     * only while a page is marked open, so a repeated close message only clears the entry and
     * advances the queue. Login-time entries end the login with 0 or 16, depending on
     * ChildProtection.canLogin for the latest status. Command entries get a reply built from the
     * stored page result. The method is synchronized on this instance, so close handling is
     * serialised.
     */
    private synchronized void onWebViewClose(boolean finish) {
        if (hasOpenWebView) {
            hasOpenWebView = false;

            if (mCurrentMethod != null) {
                // Re-read from the host, because page messages may have updated the status while
                // the page was open.
                int minor_status = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
                currentMinorStatus = minor_status;
                if (mCurrentMethod.isFromLogin) {
                    boolean canLogin = ChildProtection.canLogin(minor_status);

                    // For a login-time entry the original login code is not reused: the result
                    // depends only on canLogin, so a check that started with code 13 or 130 still
                    // ends with 0 or 16.
                    onLoginDone(canLogin ? 0 : 16);
                    if ("parentVerify".equals(mCurrentMethod.key)) {

                        JSONObject json = new JSONObject();
                        try {
                            ChildProtection.hasFinishParentVerify(minor_status);
                            json.put(MINOR_STATUS, minor_status);
                            saveNativeClientLog("parent_verify_done", json.toString(), 0, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            saveNativeClientLog("parent_verify_done", json.toString(), 10, "has exception");
                        }
                    }
                    // The login check is logged as finished with code 0 here, whatever canLogin
                    // returned.
                    clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 0);
                } else {
                    //暂时用同样的methodId表示事件
                    String methodId = mCurrentMethod.key;
                    if ("checkPinCodePage".equals(methodId)) {
                        //验证pin成功才会返回成功码
                        int success = 0;

                        // success stays 0 when the page sent no result. For example, closing the
                        // PIN page without entering a PIN replies success false with errorCode 1.
                        if (mCurrentMethod.resultObj != null) {
                            success = mCurrentMethod.resultObj.optInt("success", 0);
                        }

                        JSONObject params = new JSONObject();
                        try {
                            params.put(SUCCESS, success == 1);
                            onExtendFuncCallback(methodId, params, success == 1 ? 0 : 1, success == 1 ? "" : "pin code verify failed");
                            saveNativeClientLog("check_pin_code_page_done", params.toString(), 0, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            onExtendFuncCallback(methodId, new JSONObject(), 10, "has exception");
                            saveNativeClientLog("account_query_done", new JSONObject().toString(), 10, "has exception");
                        }
                    } else if ("parentVerify".equals(methodId)) {
                        JSONObject json = new JSONObject();
                        try {
                            // errorCode is 0 only when ChildProtection.hasFinishParentVerify
                            // accepts the status re-read above; otherwise the reply is errorCode 1
                            // with "parent verify failed".
                            boolean hasFinishParentVerify = ChildProtection.hasFinishParentVerify(minor_status);
                            json.put(MINOR_STATUS, minor_status);
                            onExtendFuncCallback(methodId, json, hasFinishParentVerify ? 0 : 1, hasFinishParentVerify ? "" : "parent verify failed");
                            saveNativeClientLog("parent_verify_done", json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onExtendFuncCallback(methodId, new JSONObject(), 10, "has exception");
                            saveNativeClientLog("parent_verify_done", json.toString(), 10, "has exception");
                        }
                    } else if ("adultVerify".equals(methodId)) {
                        // verify_status, 0 未校验, 1 已认证, 2 认证失败
                        int verifyStatus = 0;
                        // A minor_status in the page result overrides the host value and is
                        // written back, and has_passed decides verify_status. For example, a
                        // result of {has_passed:0, minor_status:201} replies verify_status 2,
                        // minor_status 201 and errorCode 1.
                        if(mCurrentMethod.resultObj != null) {
                            int hasPassed = mCurrentMethod.resultObj.optInt(HAS_PASSED, -1);
                            currentMinorStatus = mCurrentMethod.resultObj.optInt(MINOR_STATUS, minor_status);
                            SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, currentMinorStatus);

                            if(hasPassed == 1) {
                                // 认证成功
                                verifyStatus = 1;
                            } else if(hasPassed == 0) {
                                // 认证失败
                                verifyStatus = 2;
                            } else {
                                // has_passed 为其他, 按未认证处理
                            }
                        } else {
                            // resultObj is null, 按未认证处理
                        }

                        JSONObject json = new JSONObject();
                        try {
                            json.put(VERIFY_STATUS, verifyStatus);
                            json.put(MINOR_STATUS, currentMinorStatus);
                            // Only verify_status 1 gives errorCode 0; both 0 and 2 give errorCode
                            // 1 with "adult verify failed".
                            onExtendFuncCallback(methodId, json, verifyStatus == 1 ? 0 : 1, verifyStatus == 1 ? "" : "adult verify failed");
                            saveNativeClientLog("adult_verify_done", json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            onExtendFuncCallback(methodId, new JSONObject(), 10, "has exception");
                            saveNativeClientLog("adult_verify_done", json.toString(), 10, "has exception");
                        }
                    }
                }
            }
        }

        // The entry is cleared and the queue advanced on every call, including when no page was
        // marked open.
        mCurrentMethod = null;
        scheduleNextWebView();
    }

    /**
     * Takes the next queued entry as the current one. An empty queue leaves mCurrentMethod null
     * and hasOpenWebView unchanged, so the next execWebViewTask opens its page at once.
     */
    private void scheduleNextWebView() {
        mCurrentMethod = MethodCache.getInstance().poll();
        if (mCurrentMethod != null) {
            openWebView(mCurrentMethod);
        }
    }

    /**
     * Login-time entry point. It normalises the status, lets the login through at once for
     * statuses 102 and 301, and otherwise runs the full check with isFromLogin true, so the
     * outcome reaches the host through onLoginDone rather than a command reply.
     */
    private void startChildProtectionByLogin(int code) {

        UniSdkUtils.d(TAG, "startChildProtectionByLogin:" + code);

        //非 netease_global 渠道，登录前需要给默认值
        if (!"netease_global".equals(SdkMgr.getInst().getChannel())) {
            // Only the global channel keeps a status that was set before this call; every other
            // channel starts from 300 and goes on to the check.
            SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, 300);
        }

        currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);

        // For example, status 301 returns the original login code at once, while status 300
        // continues to openChildProtection.
        if (currentMinorStatus == 102 || currentMinorStatus == 301) {
            onLoginDone(code);
            return;
        }

        // The methodId is a fixed label, used as the web-view queue key and in logs. The plugin's
        // context is cast to Activity.
        openChildProtection((Activity) this.myCtx, "startChildProtectionByLogin", code, currentMinorStatus, true);
    }

    /**
     * Adult verification: decodes the login data, asks the service, and then either replies at
     * once or queues the verification page, whose reply comes later from onWebViewClose.
     * minorStatus is a snapshot taken at call time, while some replies read currentMinorStatus
     * when the callback runs.
     */
    private void openAdultVerifyView(final Activity context, final int ignore_pre, final String methodId) {
        saveNativeClientLog("account_age_verification_query_start");
        currentMinorStatus = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
        final int minorStatus = currentMinorStatus;
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                ChildProtection.getInstance().adultVerify(context, data.sign, data.sdkUid, ignore_pre, new Callback<AgeVerifyResponse>() {
                    @Override
                    public void onSuccess(AgeVerifyResponse ageVerifyResponse) {
                        saveNativeClientLog("account_age_verification_query_done", ageVerifyResponse != null ? ageVerifyResponse.body : "");
                        if (ignore_pre == 1) { // 只要返回页面 URL，无需判断 hasPassed
                            if (!TextUtils.isEmpty(ageVerifyResponse.verifyUrl)) {
                                saveNativeClientLog("adult_verify_start");
                                execWebViewTask(methodId, ageVerifyResponse.verifyUrl, false);
                            } else {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put(VERIFY_STATUS, 1);
                                    json.put(MINOR_STATUS, minorStatus);
                                    onExtendFuncCallback(methodId, json, 1, "verify url is null");
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            //不用再校验成年信息
                            if (ageVerifyResponse.hasPassed == 1) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put(VERIFY_STATUS, 1);
                                    json.put(MINOR_STATUS, currentMinorStatus);
                                    onExtendFuncCallback(methodId, json, 0, "");
                                } catch (Exception e) {
                                }
                            } else {
                                // Not yet passed: a url opens the verification page; without one
                                // the reply is verify_status 0 with errorCode 1 and "verify url is
                                // null".
                                if (!TextUtils.isEmpty(ageVerifyResponse.verifyUrl)) {
                                    saveNativeClientLog("adult_verify_start");
                                    execWebViewTask(methodId, ageVerifyResponse.verifyUrl, false);
                                } else {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put(VERIFY_STATUS, 0);
                                        json.put(MINOR_STATUS, currentMinorStatus);
                                        onExtendFuncCallback(methodId, json, 1, "verify url is null");
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        try {
                            JSONObject json = new JSONObject();

                            json.put(VERIFY_STATUS, 0);
                            json.put(MINOR_STATUS, currentMinorStatus);
                            onExtendFuncCallback(methodId, json, code, msg);
                        } catch (Exception e) {
                            //ignore
                        }

                        saveNativeClientLog("account_age_verification_query_done", new JSONObject().toString(), code, msg);
                    }

                    // A skip is handled exactly like a failure for this action.
                    @Override
                    public void onSkip(int code, String msg) {
                        onFailed(code, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(VERIFY_STATUS, 0);
                    json.put(MINOR_STATUS, minorStatus);
                    onExtendFuncCallback(methodId, json, code, msg);
                } catch (Exception e) {
                    //ignore
                }
                saveNativeClientLog("account_age_verification_query_done", new JSONObject().toString(), code, msg);
            }

            @Override
            public void onSkip(int code, String msg) {
                onFailed(code, msg);
            }
        });
    }

    private void openParentVerifyView(final Activity context, final String methodId) {
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                String url = ChildProtection.getInstance().getParentVerifyViewUrl(context, data.sign, data.sdkUid);
                execWebViewTask(methodId, url, false);
            }

            @Override
            public void onFailed(int code, String msg) {
                onExtendFuncCallback(methodId, null, code, msg);
            }

            @Override
            public void onSkip(int code, String msg) {
                onFailed(code, msg);
            }
        });
    }

    /**
     * PIN page: once the login data is decoded, the service builds the page url and the page is
     * queued; its success flag arrives later through onWebViewClose. On skip, unlike on failure,
     * the status is forced to 102 in the host property, the caller gets errorCode 1 with "network
     * error", and a network-skip step is logged.
     */
    private void openPinView(final Activity context, final String methodId) {
        saveNativeClientLog("check_pin_code_page_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                String url = ChildProtection.getInstance().getPinViewUrl(context, data.sign, data.sdkUid);
                execWebViewTask(methodId, url, false);
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, json, code, msg);
                } catch (Exception e) {
                    //ignore
                }
            }

            @Override
            public void onSkip(int code, String msg) {
                try {
                    SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, 102);
                    JSONObject json = new JSONObject();
                    json.put(VERIFY_STATUS, 0);
                    json.put(MINOR_STATUS, 102);
                    onExtendFuncCallback(methodId, json, 1, "network error");
                }catch(Throwable e){}

                try {
                    JSONObject json = new JSONObject();
                    // Logs the field value, which was not updated to 102 above; only the host
                    // property was.
                    json.put(MINOR_STATUS, currentMinorStatus);
                    saveClientLog("step", "child_protect_network_skip",
                            "raw_info", json.toString());
                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * Purchase-limit page. An empty url from the service is turned into failure code 10 through
     * this callback's own onFailed, so the caller gets success false whether the url is empty or
     * the login data is missing.
     */
    private void openPayLimit(final Activity context, final String methodId) {
        saveNativeClientLog("check_pay_limit_page_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                String url = ChildProtection.getInstance().setPayLimit(context, data.sign, data.sdkUid);
                UniSdkUtils.d(TAG, "CPT#openWebview:" + url);
                if (TextUtils.isEmpty(url)) {
                    onFailed(10, "play limit response is null");
                } else {
                    saveNativeClientLog("openPayLimit");
                    execWebViewTask(methodId, url, false);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, json, code, msg);
                } catch (Exception e) {
                    //ignore
                }
            }

            @Override
            public void onSkip(int code, String msg) {
                onFailed(code, msg);
            }
        });
    }

    /**
     * Resets the PIN with a direct service call and no page. Success replies success true with
     * errorCode 0. A service failure or a login-data failure replies success false with the
     * received code, and each of these outcomes logs reset_pin_code_done.
     */
    private void resetPin(final Activity context, final String methodId) {
        saveNativeClientLog("reset_pin_code_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                ChildProtection.getInstance().resetPin(context, data.sign, data.sdkUid, new Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(SUCCESS, true);
                            onExtendFuncCallback(methodId, json, 0, "");
                            saveNativeClientLog("reset_pin_code_done", json.toString());
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(SUCCESS, false);
                            onExtendFuncCallback(methodId, json, code, msg);
                            saveNativeClientLog("reset_pin_code_done", json.toString());
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                    @Override
                    public void onSkip(int code, String msg) {
                        onFailed(code, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, json, code, msg);
                    saveNativeClientLog("reset_pin_code_done", json.toString());
                } catch (Exception e) {
                    //ignore
                }

            }

            @Override
            public void onSkip(int code, String msg) {
                onFailed(code, msg);
            }
        });
    }

    /**
     * Checks the given PIN with the service; pin is an empty string when the command had no
     * pinCode. Replies follow the same pattern as resetPin, with the check_pin_code_done log.
     */
    private void verifyPin(final Activity context, final String pin, final String methodId) {
        saveNativeClientLog("check_pin_code_start");
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                ChildProtection.getInstance().verifyPin(context, data.sign, data.sdkUid, pin, "", new Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(SUCCESS, true);
                            onExtendFuncCallback(methodId, json, 0, "");
                            saveNativeClientLog("check_pin_code_done", json.toString());
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(SUCCESS, false);
                            onExtendFuncCallback(methodId, json, code, msg);
                            saveNativeClientLog("check_pin_code_done", json.toString());
                        } catch (Exception e) {
                            //ignore
                        }

                    }

                    @Override
                    public void onSkip(int code, String msg) {
                        onFailed(code, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, json, code, msg);
                    saveNativeClientLog("check_pin_code_done", json.toString());
                } catch (Exception e) {
                    //ignore
                }
            }

            @Override
            public void onSkip(int code, String msg) {
                onFailed(code, msg);
            }
        });
    }

    /**
     * Revokes the login authorisation through the service. A successful revoke logs the response
     * body. A login-data failure replies errorCode 1 with an empty message rather than the code it
     * received.
     */
    private void revokeLoginAuth(final Activity context, final String methodId) {
        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData data) {
                saveNativeClientLog("revoke_login_start");
                ChildProtection.getInstance().revokeAuth(context, data.sign, data.sdkUid, new Callback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(SUCCESS, true);
                            onExtendFuncCallback(methodId, json, 0, "");
                        } catch (Exception e) {
                            //ignore
                        }
                        saveNativeClientLog("revoke_login_done", baseResponse != null ? baseResponse.body : "");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put(SUCCESS, false);
                            onExtendFuncCallback(methodId, json, code, msg);
                            saveNativeClientLog("revoke_login_done", json.toString());
                        } catch (Exception e) {
                            //ignore
                        }

                    }

                    @Override
                    public void onSkip(int code, String msg) {
                        onFailed(code, msg);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(SUCCESS, false);
                    onExtendFuncCallback(methodId, json, 1, "");
                } catch (Exception e) {
                    //ignore
                }
            }

            @Override
            public void onSkip(int code, String msg) {
                onFailed(code, msg);
            }
        });
    }

    /**
     * Decodes UNISDK_LOGIN_JSON (Base64 of a JSON object) into the sign and uid that every service
     * call needs. The sign is chl_sdk_json re-serialised, and sdkuid is empty when absent. Every
     * failure reports code 4: an empty property, a missing chl_sdk_json, or a decode or parse
     * error. The callback runs synchronously on the caller's thread.
     */
    private void checkLoginStatus(Callback<UniSAuthData> callback) {
        String loginJsonB64 = SdkMgr.getInst().getPropStr("UNISDK_LOGIN_JSON");
        if(TextUtils.isEmpty(loginJsonB64)) {
            UniSdkUtils.d(TAG, "loginPlugin:parameters Error!!!loginJsonB64:" + loginJsonB64);

            callback.onFailed(4, "UNISDK_LOGIN_JSON is null!");
            return;
        }

        try {
            // For example, Base64 of {"sdkuid":"u1","chl_sdk_json":{"a":1}} yields sign {"a":1}
            // and uid u1.
            String info = new String(Base64.decode(loginJsonB64, Base64.DEFAULT));
            JSONObject obj = new JSONObject(info);

            String sdkuid = obj.optString("sdkuid");
            JSONObject jsonobject = obj.optJSONObject("chl_sdk_json");

            if(jsonobject != null) {
                callback.onSuccess(new UniSAuthData(jsonobject.toString(), sdkuid));
            } else {
                callback.onFailed(4," chl_sdk_json is error!");
            }
        }catch(Exception e) {
            e.printStackTrace();

            callback.onFailed(4," UNISDK_LOGIN_JSON is error!");
        }
    }

    /**
     * Optional pre-step for the global channel. When the running SdkMgr is the matching host SDK
     * class, it opens that SDK's own age flow through a field read by reflection and stores the
     * iso code and status it returns. In every other case it reports success at once, so the
     * caller goes straight on to the query.
     */
    private void openGlobalLVU(String methodId, final Callback<Boolean> callback) {
        // 目前仅 Netease Global 需要走 LVU 流程
        if ("netease_global".equals(SdkMgr.getInst().getChannel())) {
            if (SdkMgr.getInst() instanceof SdkNeteaseGlobal){
                this.saveNativeClientLog("register_birthday_start");
                SdkNeteaseGlobal global = (SdkNeteaseGlobal)SdkMgr.getInst();
                try {
                    // The private field is looked up by name through reflection; if it is renamed
                    // or has another type, the lookup or cast throws into the catch below.
                    Field field_mpay = SdkNeteaseGlobal.class.getDeclaredField("mSdkInstance");
                    field_mpay.setAccessible(true);
                    MpayOverseaApi mSdkInstance = (MpayOverseaApi)field_mpay.get(global);

                    mSdkInstance.openCPT(new OnCPTCallback() {
                        @Override
                        public void onFailed(int code, String msg) {
                            UniSdkUtils.d(TAG,"onFailed:"+code);
                            saveNativeClientLog("register_birthday_done");
                            if (callback != null) {
                                callback.onFailed(code, msg);
                            }
                        }

                        @Override
                        public void onSuccess(String mpayUid, String serverId, String token) {
                            UniSdkUtils.d(TAG,"onSuccess");

                            // The token is parsed as JSON. iso_code falls back to serverId and
                            // minor_status to the current field value. If the token is not JSON,
                            // only the iso code is set, to serverId.
                            try {
                                JSONObject obj = new JSONObject(token);

                                String minorIsoCode = obj.optString("iso_code", serverId);
                                int minorStatus = obj.optInt("minor_status", currentMinorStatus);
                                SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, minorIsoCode);
                                SdkMgr.getInst().setPropStr(PROP_MINOR_STATUS, String.valueOf(minorStatus));
                            } catch (Exception e) {
                                SdkMgr.getInst().setPropStr(MINOR_ISO_CODE, serverId);
                            }

                            saveNativeClientLog("register_birthday_done");

                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }
                    });
                } catch (Exception e) {
                    // 反射异常
                    e.printStackTrace();
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(true);
                }
            }
        } else {
            if(callback != null) {
                callback.onSuccess(true);
            }
        }
    }

    /**
     * Shared start of the status check. It logs a start event and stops when the feature is
     * disabled, after checkCptDisable has sent its reply; otherwise it queries the service.
     * Login-time calls always go straight to the query. Command calls with status 300 or 301 run
     * the LVU step first, and if that step fails the flow ends with a reply instead of a query.
     */
    private void openChildProtection(final Activity context, final String methodId, final int code,
                                     final int minorStatus, final boolean isFromLogin) {

        UniSdkUtils.d(TAG, "openChildProtection, isFromLogin:" + isFromLogin + ", minor_status:" + minorStatus + ",enableOverseaChildProtection = " + enableOverseaChildProtection);

        clientLogStart("startChildProtectionByLogin", "oversea_child_protect_start");

        // For login-time calls, the disabled path returns the unchanged login code, so the login
        // proceeds as if no check existed.
        if(checkCptDisable(methodId, code, isFromLogin)) {
            clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 0);
            return;
        }

        if(isFromLogin) {
            queryChildProtection(context, methodId, minorStatus, code, isFromLogin);
        } else {
            // 登录后的接口调用流程 或 已经玩家认证过的状态, 都进入 queryChildProtection
            if (minorStatus == 300 || minorStatus == 301) {

                UniSdkUtils.d(TAG, "startOpenGlobalLVU, minorStatus:" + minorStatus);

                openGlobalLVU(methodId, new Callback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        UniSdkUtils.d(TAG, "openGlobalLVU, finish:" + aBoolean);
                        queryChildProtection(context, methodId, minorStatus, code, isFromLogin);
                    }

                    @Override
                    public void onFailed(int i, String s) {
                        UniSdkUtils.d(TAG, "openGlobalLVU, onFailed:" + s);
                        // 国际版自己的错误, 不再继续调用 AAS
                        try {
                            JSONObject json = new JSONObject();
                            json.put(MINOR_STATUS, minorStatus);
                            onExtendFuncCallback(methodId, json, i, "");
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                    @Override
                    public void onSkip(int i, String s) {
                        UniSdkUtils.d(TAG, "openGlobalLVU, onSkip:" + s);
                        // 国际版自己的错误, 不再继续调用 AAS
                        try {
                            SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, 102);
                            JSONObject json = new JSONObject();
                            json.put(MINOR_STATUS, 102);
                            onExtendFuncCallback(methodId, json, 0, "network error");
                        }catch(Throwable e){}

                        try {
                            JSONObject json = new JSONObject();
                            json.put(MINOR_STATUS, currentMinorStatus);
                            saveClientLog("step", "child_protect_network_skip",
                                    "raw_info", json.toString());
                        } catch (Throwable ignore) {
                        }
                    }
                });
            } else {
                queryChildProtection(context, methodId, minorStatus, code, isFromLogin);
            }
        }
    }

    /**
     * Returns true when the feature is off, after sending the matching reply: the unchanged login
     * code for login-time calls, or errorCode 1 with "not support!" for commands. Callers must
     * stop on true because the reply has already been sent.
     */
    private boolean checkCptDisable(String methodId, int code, boolean isFromLogin) {
        if (!enableOverseaChildProtection) {
            if(isFromLogin) {
                onLoginDone(code);
            } else {
                try {
                    onExtendFuncCallback(methodId, new JSONObject(), 1, "not support!");
                } catch (Exception e) {
                    //ignore
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Asks the service for the account's status and decides whether to finish now or open a
     * verification page. Each branch ends in a single reply: onLoginDone for login-time calls and
     * onExtendFuncCallback otherwise. The exception is a queued page, whose reply waits for
     * onWebViewClose.
     */
    private void queryChildProtection(final Activity context, final String methodId, final int minorStatus,
                                      final int loginCode, final boolean isFromLogin) {

        UniSdkUtils.d(TAG, "queryChildProtection, isFromLogin:" + isFromLogin + ", method:" + methodId);
        saveNativeClientLog("account_query_start");

        checkLoginStatus(new Callback<UniSAuthData>() {
            @Override
            public void onSuccess(UniSAuthData authData) {
                UniSdkUtils.d(TAG, "checkLoginStatus:" + authData.sdkUid + ",sign:" + authData.sign);

                ChildProtection.getInstance().query(context, authData.sign, authData.sdkUid,
                        isFromLogin, new Callback<QueryResponse>() {
                    @Override
                    public void onSuccess(QueryResponse queryResponse) {
                        UniSdkUtils.d(TAG,
                                "onQueryFinish:" + (queryResponse != null ? queryResponse.body : ""));
                        saveNativeClientLog("account_query_done", queryResponse != null ? queryResponse.body : "");

                        // A null response is treated as finished: the login proceeds with its
                        // original code, and a command gets errorCode 1 with the status from
                        // before the query.
                        if (queryResponse == null) {
                            UniSdkUtils.d(TAG, "query failed, queryResponse is null");

                            if (isFromLogin) {
                                onLoginDone(loginCode);
                                clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 0);
                            } else {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put(MINOR_STATUS, minorStatus);
                                    onExtendFuncCallback(methodId, json, 1, "");
                                } catch (Exception e) {
                                    //ignore
                                }
                            }
                        } else {
                            UniSdkUtils.d(TAG, "query success, queryResponse:"
                                    + queryResponse.body);

                            // 正常查询结果的处理流程
                            SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, queryResponse.minorStatus);
                            // The status from the server replaces both the host property and the
                            // field before any branch runs.
                            currentMinorStatus = queryResponse.minorStatus;
                            // needVerify 1 with a url queues the page and defers the reply; with
                            // no url, or with any other needVerify value, the call finishes now
                            // with errorCode 0. For example, a login-time call with needVerify 1
                            // and a url queues the page, and the login then finishes on page close
                            // with 0 or 16.
                            if (queryResponse.needVerify == 1) {
                                if (TextUtils.isEmpty(queryResponse.verifyUrl)) {
                                    if (isFromLogin) {
                                        onLoginDone(loginCode);
                                        clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 0);
                                    } else {
                                        try {
                                            JSONObject json = new JSONObject();
                                            json.put(MINOR_STATUS, queryResponse.minorStatus);
                                            onExtendFuncCallback(methodId, json, 0, "");
                                        } catch (Exception e) {
                                            //ignore
                                        }
                                    }
                                    return;
                                } else {
                                    UniSdkUtils.d(TAG,
                                            "CPT#openWebview:" + queryResponse.needVerify);
                                    saveNativeClientLog("parent_verify_start");
                                    execWebViewTask(methodId, queryResponse.verifyUrl, isFromLogin);
                                    return;
                                }
                            } else {
                                if (isFromLogin) {
                                    onLoginDone(loginCode);
                                    clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 0);
                                } else {
                                    try {
                                        JSONObject json = new JSONObject();
                                        json.put(MINOR_STATUS, queryResponse.minorStatus);
                                        onExtendFuncCallback(methodId, json, 0, "");
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        UniSdkUtils.d(TAG, "onFailed:" + code + ",msg:" + msg);

                        if (isFromLogin) {
                            // A query failure blocks the login with code 16 (17 when account
                            // switching is on). The null-response and skip cases keep the original
                            // login code instead.
                            onLoginDone(16);
                            saveNativeClientLog("account_query_done", new JSONObject().toString(), code, msg);
                            clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 1);
                        } else {
                            try {
                                JSONObject json = new JSONObject();
                                json.put(MINOR_STATUS, minorStatus);
                                onExtendFuncCallback(methodId, json, 1, "");
                                saveNativeClientLog("account_query_done", new JSONObject().toString(), code, msg);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    }

                    @Override
                    public void onSkip(int code, String msg) {
                        // A skip writes status 102 and lets the login proceed with its original
                        // code. A command gets errorCode 0 with "network error".
                        SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, 102);
                        if (isFromLogin) {
                            onLoginDone(loginCode);
                            saveNativeClientLog("account_query_done", new JSONObject().toString(), code, msg);
                            clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 1);
                        } else {
                            try {
                                JSONObject json = new JSONObject();
                                json.put(MINOR_STATUS, 102);
                                onExtendFuncCallback(methodId, json, 0, "network error");
                                saveNativeClientLog("account_query_done", new JSONObject().toString(), code, msg);
                            }catch(Throwable e){}
                        }

                        try {
                            JSONObject json = new JSONObject();
                            // Logs currentMinorStatus, which still holds the earlier value rather
                            // than the 102 just written to the host.
                            json.put(MINOR_STATUS, currentMinorStatus);
                            saveClientLog("step", "child_protect_network_skip",
                                    "raw_info", json.toString());
                        } catch (Throwable ignore) {
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // The login data is missing or unreadable: the login proceeds with its original
                // code, and a command receives the code-4 error from checkLoginStatus.
                UniSdkUtils.d(TAG, "checkLoginStatus,onFailed:" + code + ",msg:" + msg);
                if (isFromLogin) {
                    onLoginDone(loginCode);
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put(MINOR_STATUS, minorStatus);
                        onExtendFuncCallback(methodId, json, code, msg);
                    } catch (Exception e) {
                        //ignore
                    }
                }
                saveNativeClientLog("account_query_done", new JSONObject().toString(), code, msg);
            }

            @Override
            public void onSkip(int code, String msg) {
                SdkMgr.getInst().setPropInt(PROP_MINOR_STATUS, 102);
                if (isFromLogin) {
                    onLoginDone(loginCode);
                    saveNativeClientLog("account_query_done", new JSONObject().toString(), code, msg);
                    clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 1);
                } else {
                    try {
                        JSONObject json = new JSONObject();
                        json.put(MINOR_STATUS, 102);
                        onExtendFuncCallback(methodId, json, 0, "network error");
                        saveNativeClientLog("account_query_done", new JSONObject().toString(), code, msg);
                    }catch(Exception e){}
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put(MINOR_STATUS, currentMinorStatus);
                    saveClientLog("step", "child_protect_network_skip",
                            "raw_info", json.toString());
                } catch (Throwable ignore) {
                }
            }
        });
    }

    /**
     * Wraps every command reply in one envelope and sends it to the host through extendFuncCall.
     * respCode and respMsg are fixed at 0 and "success"; the real outcome is in errorCode (0 means
     * success) and errorMsg. A null result is treated by JSONObject.put as a removal, so the
     * result key is then absent.
     */
    private void onExtendFuncCallback(String methodId, JSONObject result, int errorCode, String msg) {
        try {
            JSONObject json = new JSONObject();

            json.put("channel", CHANNEL);
            json.put("methodId", methodId);
            json.put("result", result);
            json.put("respCode", 0);
            json.put("respMsg", "success");
            json.put("errorCode", errorCode);
            json.put("errorMsg", msg);

            String params = json.toString();
            UniSdkUtils.d(TAG, "onChildProtectionCallback:" + params);

            extendFuncCall(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Queues a page under its command key and opens it at once if no page is showing. An empty url
     * or key drops the request silently, with no reply.
     */
    private void execWebViewTask(String key, String url, boolean isFromLogin) {
        UniSdkUtils.d(TAG, key + "#openWebView:" + url);

        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) {
            return;
        }

        // isFromLogin travels with the entry so that onWebViewClose knows whether to finish the
        // login or reply to a command.
        WebCacheData cache = new WebCacheData(key, url, isFromLogin);

        MethodCache.getInstance().offer(cache);

        // If a page is already showing, the entry waits in the queue until that page closes.
        if (!hasOpenWebView) {
            scheduleNextWebView();
        }
    }

    /**
     * Asks the host web view to open the url through ntExtendFunc, then marks a page as open. If
     * building or sending the request throws, the page is marked closed, and a login-time entry
     * ends the login with 0 or 16 according to canLogin.
     */
    private void openWebView(WebCacheData cache) {
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "NGWebViewOpenURL");
            json.put("scriptVersion", "1.0.1");
            json.put("URLString", cache.url);
            json.put("navigationBarVisible", "1");
            json.put("isSingleProcess", "1");

            SdkMgr.getInst().ntExtendFunc(json.toString());
            hasOpenWebView = true;
        } catch (Exception e) {
            hasOpenWebView = false;
            currentMinorStatus  = SdkMgr.getInst().getPropInt(PROP_MINOR_STATUS, 300);
            if (cache.isFromLogin) {
                boolean canLogin = ChildProtection.canLogin(currentMinorStatus );
                onLoginDone(canLogin ? 0 : 16);
                clientLogDone("startChildProtectionByLogin", "oversea_child_protect_done", 1);
            }
        }
    }

    /**
     * Hands a login result back to the host as a loginPluginCallback message. For example, with
     * GLOBAL_SWITCH_ACCOUNT at 1, code 16 is sent as 17; code 0 and every other code are sent
     * unchanged.
     */
    private final void onLoginDone(final int code) {

        int account_switch = SdkMgr.getInst().getPropInt(GLOBAL_SWITCH_ACCOUNT, 0);
        try {
            UniSdkUtils.d(TAG, "onLoginDone:" + code);
            JSONObject doneJson = new JSONObject();
            doneJson.put("methodId", "loginPluginCallback");

            if (account_switch == 1 && code==16) {
                // 标准unisdk内logout流程。
                UniSdkUtils.d(TAG, "logout:" + code);
                doneJson.put("loginDoneCode", 17);
            } else {
                doneJson.put("loginDoneCode", code);
            }

            SdkMgr.getInst().ntExtendFunc(doneJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 底座 proxy。
     */
    private void saveClientLog(String... params) {
        // Pairs the varargs into keys and values; a trailing key without a value is dropped. For
        // example, ("step","s","x") gives {"step":"s"}. putOpt skips null keys and null values.
        // The JSON goes to the base class with a null first argument, and any error is only logged
        // as a warning.
        JSONObject json = new JSONObject();
        try {
            if (params != null && 1 < params.length) {
                for (int i = 0; i < params.length - 1; i += 2) {
                    json.putOpt(params[i], params[i + 1]);
                }
            }

            super.saveClientLog(null, json.toString());
        } catch (Throwable t) {
            UniSdkUtils.w(TAG, t.getMessage());
        }
    }

    private void saveNativeClientLog(String eventName) {
        // Shorthand with no event data, code 0 and an empty message.
        saveNativeClientLog(eventName, null);
    }

    private void saveNativeClientLog(String eventName, String eventData) {
        // Shorthand with code 0 and an empty message. A null or empty eventData leaves event_data
        // out.
        saveNativeClientLog(eventName, eventData, 0, "");
    }

    /**
     * Step log marking the end of the login check, with its code in raw_info. An empty step name
     * logs nothing.
     */
    private void clientLogDone(String key, String value, int codeValue) {
        if (TextUtils.isEmpty(value)) return;
        try {
            JSONObject json = new JSONObject();
            json.put("code", codeValue);

            saveClientLog("func", key,
                    "step", value,
                    "raw_info", json.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Step log marking the start of a check, without raw_info. An empty step name logs nothing.
     */
    private void clientLogStart(String key, String value) {
        if (TextUtils.isEmpty(value)) return;
        try {
            saveClientLog("func", key,
                    "step", value);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps one event as raw_info under the func and step child_protect_unisdk. The log is tagged
     * with the in-memory status, so it reflects currentMinorStatus at call time rather than the
     * host property. An empty event name logs nothing.
     */
    private void saveNativeClientLog(String eventName, String eventData, int eventCode, String eventMsg) {
        if (TextUtils.isEmpty(eventName)) return;

        try {
            JSONObject json = new JSONObject();
            json.put("event_name", eventName);
            if(!TextUtils.isEmpty(eventData)) {
                json.put("event_data", eventData);
            }
            json.put("code", eventCode);
            json.put("msg", eventMsg);

            saveClientLog("func", "child_protect_unisdk",
                    "step", "child_protect_unisdk",
                    MINOR_STATUS, String.valueOf(currentMinorStatus),
                    "raw_info", json.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Bridges service traces into client logs, with the trace key as the step and the content as
     * raw_info. Null content is only printed.
     */
    private class MonitorCallback implements Monitor.Callback {

        @Override
        public void onTrace(String key, JSONObject json) {
            UniSdkUtils.i(TAG, "onTrace:" + key + ", content:" + json);

            if(json == null) return;
            saveClientLog("step", key,
                    "func","child_protect_unisdk",
                    "raw_info", json.toString());
        }
    }

    /**
     * Reads UNISDK_JF_GAS3_URL from this plugin's own properties, not from SdkMgr, and passes it
     * to SDKContext; the value is empty when unset, and any error is ignored.
     */
    private void setGasEnv() {
        try {
            String jfgas3host = getPropStr("UNISDK_JF_GAS3_URL", "");
            SDKContext.getInstance().setGasUrl(jfgas3host);
        }
        catch(Throwable th) {}
    }

}
