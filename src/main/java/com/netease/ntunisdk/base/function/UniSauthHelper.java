/*
 * Sends a signed uni_sauth login request built from the stored SAUTH_JSON. Depending on the reply,
 * it either falls back, stores the login JSON and moves on to the real-name check, or clears the
 * login state. startUniSauth reads the gateway URL and signing key from SdkMgr properties, adds
 * host id, IP, token and client log to the body, signs it and queues it synchronously on the "PAY"
 * HTTP queue. The callback saves a step record to the client log for each response. Every failure
 * path writes UNISDK_LOGIN_ERR_MSG and calls resetLoginState.
 */
package com.netease.ntunisdk.base.function;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UniSauthHelper {

    /**
     * checkId is passed on unchanged to jfCheckRealNameDone, checkRealName or RealNameFlow.start,
     * so the outcome is reported against the caller's check, except in resetLoginState, which uses
     * a fixed value.
     */
    public static void startUniSauth(final Context context, final SdkBase base, final int checkId) {
        String url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        // backSauth is true only when FEATURE_SPECIAL_CHECK_REALNAME is exactly 1; after a 200
        // reply it chooses base.checkRealName over RealNameFlow.
        final boolean backSauth = 1 == base.getPropInt("FEATURE_SPECIAL_CHECK_REALNAME", 0);
        final boolean clientCheckRealname = base.hasFeature("ENABLE_CLIENT_CHECK_REALNAME");
        if (TextUtils.isEmpty(url)) {
            String msg = "UNISDK_JF_GAS3_URL is empty";
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
            UniSdkUtils.d("UniSauth", msg);
            resetLoginState(base);
            return;
        }
        UniSdkUtils.d("UniSauth", "UNISDK_JF_GAS3_URL:" + url);

        // Exactly one slash separates the two parts, so "gw/api" and "gw/api/" both give
        // "gw/api/uni_sauth".
        final String uniSauthUrl = url + (url.endsWith("/") ? "uni_sauth" : "/uni_sauth");
        String uniSauthJson = SdkMgr.getInst().getPropStr("SAUTH_JSON");
        JSONObject uniSauthJsonObj = null;
        try {
            // If SAUTH_JSON is null or not valid JSON, this throws, the object stays null and the
            // check below aborts; a throw after this line leaves a partly filled body that is
            // still sent.
            uniSauthJsonObj = new JSONObject(uniSauthJson);
            uniSauthJsonObj.put("hostid", SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0));
            String strLocalIp = SdkMgr.getInst().getPropStr("LOCAL_IP");
            uniSauthJsonObj.put("ip", TextUtils.isEmpty(strLocalIp)? "127.0.0.1" : strLocalIp);

            String gas_token = uniSauthJsonObj.optString("gas_token");
            // gas_token is copied into sdk_token only when sdk_token is missing or empty, so an
            // existing sdk_token is kept.
            if (TextUtils.isEmpty(uniSauthJsonObj.optString("sdk_token")) && !TextUtils.isEmpty(gas_token)) {
                uniSauthJsonObj.putOpt("sdk_token", gas_token);
            }
            uniSauthJsonObj.putOpt("sdklog", ClientLogInfo.collect(context, null).toString());
        } catch (Exception e) {
            String msg = "json exception:" + e.getMessage();
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
            UniSdkUtils.d("UniSauth", msg);
        }
        if (null == uniSauthJsonObj) {
            String msg = "uni_sauth post body is empty";
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
            UniSdkUtils.d("UniSauth", msg);
            resetLoginState(base);
            return;
        }
        // A final copy lets the anonymous callback put the exact request into its step record.
        final JSONObject unisauthRequest = uniSauthJsonObj;
        final HTTPQueue.QueueItem queueItem = HTTPQueue.NewQueueItem();
        queueItem.method = "POST";
        queueItem.url = uniSauthUrl;
        // Synchronous with leftRetry 0, so this request is sent once and is not retried.
        queueItem.bSync = true;
        queueItem.leftRetry = 0;
        queueItem.setBody(uniSauthJsonObj.toString());
        queueItem.transParam = "UNISDK_CLIENT_SAUTH";

        queueItem.callback = new HTTPCallbackExt() {
            @Override
            public boolean processResult(String result, String transParam) {
                UniSdkUtils.i("UniSauth", "uni_sauth processResult: " + responseCode);
                UniSdkUtils.i("UniSauth", "uni_sauth processResult: " + result);
                JSONObject step = new JSONObject();
                try {
                    step.putOpt("step", "uni_sauth");
                    step.putOpt("request", unisauthRequest);
                    // "no response" is kept only when result is empty; otherwise it is replaced
                    // first by the raw string, then by the parsed JSON, so a body that fails to
                    // parse is still logged raw.
                    step.putOpt("response", "no response");
                    step.putOpt("responseCode", responseCode);
                    step.putOpt("exception", throwable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(result)) {
                    try {
                        step.putOpt("response", result);
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        step.putOpt("response", json);
                        // Fallback needs both HTTP status 585 and body code 585 with client
                        // real-name checking off; with that feature on, a 585 reply falls to the
                        // last branch and resets login.
                        if (585 == responseCode && 585 == code && !clientCheckRealname) {
                            // 网关码表示回落逻辑，客户端走回落逻辑
                            UniSdkUtils.w("UniSauth", "uni_sauth fallback!!!");
                            SdkMgr.getInst().setPropInt("UNI_SAUTH_FALLBACK", 1);
                            base.jfCheckRealNameDone(checkId);
                        } else if (200 == code) {
                            String loginJson = json.optString("unisdk_login_json");
                            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", loginJson);
                            // The same login JSON is kept both in SdkMgr as UNISDK_LOGIN_JSON and
                            // on base.
                            base.setBackSauthLoginJson(loginJson);
                            SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_REALNAME_MSG", json.optString("realname_msg"));
                            SdkMgr.getInst().setPropStr("SAUTH_RESPONSE_AAS_MSG", json.optString("aas_msg"));
                            // 走实名检查逻辑
                            if (!clientCheckRealname) {
                                // setLoginSauthInfo is skipped when the client does its own
                                // real-name check.
                                base.setLoginSauthInfo();
                            }
                            if (backSauth) {
                                base.checkRealName(checkId);
                            } else {
                                RealNameFlow.start(base, checkId);
                            }
                        } else {
                            String msg = "uni_sauth result code != 200, result:" + result;
                            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
                            UniSdkUtils.e("UniSauth", msg);
                            resetLoginState(base);
                        }
                    } catch (JSONException e) {
                        String msg = "uni_sauth result json exception:" + e.getMessage();
                        SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
                        UniSdkUtils.d("UniSauth", msg);
                        resetLoginState(base);
                    }
                } else {
                    String msg = "uni_sauth result is invalid";
                    SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
                    UniSdkUtils.d("UniSauth", msg);
                    resetLoginState(base);
                }
                // Runs on every branch, success or failure, after the response has been recorded,
                // so each attempt leaves one step record in the client log.
                base.saveClientLog(null, step.toString());
                return false;
            }
        };
        String logKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(logKey)) {
            Map<String, String> headers;
            try {
                headers = new HashMap<>();
                // The signature is HMAC-SHA256 keyed by JF_LOG_KEY over the method, URL and body
                // text; the object is not changed after setBody, so this toString matches the body
                // that is sent.
                headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(logKey,
                        Crypto.getSignSrc(queueItem.method, uniSauthUrl, uniSauthJsonObj.toString())));
                queueItem.setHeaders(headers);
                // The request is queued only after the header is built; if signing throws, nothing
                // is sent and the login state is reset.
                HTTPQueue.getInstance("PAY").addItem(queueItem);
            } catch (Exception e) {
                String msg = "header signature exception:" + e.getMessage();
                SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
                UniSdkUtils.d("UniSauth", msg);
                resetLoginState(base);
            }
        } else {
            String msg = "JF_LOG_KEY is empty";
            SdkMgr.getInst().setPropStr("UNISDK_LOGIN_ERR_MSG", msg);
            UniSdkUtils.d("UniSauth", msg);
            resetLoginState(base);
        }
    }

    /**
     * 请求或后端异常时，清除登录状态敏感数据
     */
    private static void resetLoginState(SdkBase base) {
        // Clears the login flag and both sauth values on base, then ends the check with the fixed
        // code 10 rather than the caller's checkId.
        base.setPropInt("LOGIN_STAT", 0);
        base.setPropStr("SAUTH_STR", null);
        base.setPropStr("SAUTH_JSON", null);
        base.jfCheckRealNameDone(10);
    }
}
