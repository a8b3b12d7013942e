/*
 * Answers the queryPreferenceHostId extension call by sending a GET request to a
 * query_preference_hostid endpoint and handing the caller's own JSON object back through
 * sdk.extendFuncCall. extendFunc tags the object with a channel and passes it to
 * queryPreferenceHostIdFromJf. That method reads the base URL, game id and account id from SdkMgr
 * properties, builds the URL, signs it when a log key is set, and queues it on the shared UniSDK
 * HTTPQueue. The callback writes the parsed reply or the error into the same object and reports it
 * on the UI thread, so the context passed in must be an Activity.
 */
package com.netease.ntunisdk.ngbillingassistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallbackExt;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryPreferenceHostId implements ExtendFuncManager.ExtendFuncInterface {

    private static final String TAG = QueryPreferenceHostId.class.getSimpleName();

    @Override
    public String[] getMethodIds() {
        // extendFunc matches this id ignoring case, so callers may vary its capitals.
        return new String[]{"queryPreferenceHostId"};
    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdk, Context context) {
        if ("queryPreferenceHostId".equalsIgnoreCase(methodId)) {
            // Any exception from tagging, reading properties or queueing is turned into
            // UNKNOWN_ERROR and reported at once, so the caller still gets a reply.
            try {
                jsonObject.put("channel", "ngbilling_assistant");
                queryPreferenceHostIdFromJf(jsonObject, sdk, context);
            } catch (Exception e) {
                ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                if (sdk != null) {
                    sdk.extendFuncCall(jsonObject.toString());
                }
            }
        }
    }

    @Override
    public void onResume(SdkBase sdk, Context context) {

    }

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdk, Context context, Object... obj) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context) {

    }

    private void queryPreferenceHostIdFromJf(final JSONObject jsonObject, final SdkBase sdk, final Context context) throws Exception {
        String gas3_url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String userId = SdkMgr.getInst().getPropStr("USERINFO_AID");

        // All three values are needed to build the query; if any is null or empty the call ends
        // here with PARAM_ERROR, errorCode 1 and the three values echoed in errorMsg, and no
        // request is sent.
        if (TextUtils.isEmpty(gas3_url) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(userId)) {
            ExtendCode.formatResult(jsonObject, ExtendCode.PARAM_ERROR);
            jsonObject.put("errorCode", 1);
            jsonObject.put("errorMsg", "required parameters is empty, jelly_gas3 = " + gas3_url + "; gameId = " + gameId + "; aid = " + userId);
            sdk.extendFuncCall(jsonObject.toString());
            return;
        }

        // A slash is added only when the base lacks one, so a base of x and one of x/ both give
        // x/query_preference_hostid?gameid=G&aid=A for game G and account A.
        StringBuilder sb = new StringBuilder(gas3_url);
        if (!gas3_url.endsWith("/")) {
            sb.append("/");
        }
        sb.append("query_preference_hostid");

        sb.append("?gameid=" + gameId);
        sb.append("&aid=" + userId);

        String url = sb.toString();

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = url;
        item.bSync = true; //是否采用同步模式
        item.leftRetry = 0; //不重试
        item.transParam = "queryPreferenceHostId";

        // Runs when the queued request finishes; an empty body or a throwable set on the callback
        // is reported as UNKNOWN_ERROR with errorCode 1.
        HTTPCallbackExt callback = new HTTPCallbackExt() {
            @Override
            public boolean processResult(String rsp, String uuid) {
                UniSdkUtils.i(TAG, "queryPreferenceHostId transParam: " + uuid);
                UniSdkUtils.i(TAG, "queryPreferenceHostId result: " + rsp);

                if (TextUtils.isEmpty(rsp) || throwable != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                            try {
                                jsonObject.put("errorCode", 1);
                                jsonObject.put("errorMsg", throwable != null ? throwable.getMessage() : "request failed!");
                            } catch (JSONException e) {
                            }
                            sdk.extendFuncCall(jsonObject.toString());
                        }
                    }, context);

                    return false;
                }
                // A body that parses as JSON is stored under result with errorCode 0; a body that
                // does not parse leaves result unset and records errorCode 1 with the parse
                // message.
                try {
                    JSONObject obj = new JSONObject(rsp);
                    jsonObject.putOpt("result", obj);
                    jsonObject.put("errorCode", 0);
                    jsonObject.put("errorMsg", "success");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        jsonObject.put("errorCode", 1);
                        jsonObject.put("errorMsg", e.getMessage());
                    } catch (JSONException exception) {
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                        sdk.extendFuncCall(jsonObject.toString());
                    }
                }, context);

                return false;
            }
        };
        item.callback = callback;

        // When a log key is configured the request carries signature headers built from the
        // method, the full URL and an empty body; without it the request goes out unsigned.
        String logKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");

        if (!TextUtils.isEmpty(logKey)) {
            Map<String, String> headers = new HashMap<>();
            try {
                // The secure header helper is used when the interface protection feature is on or
                // the base version matches; otherwise a single X-Client-Sign header is computed
                // with Crypto from the log key.
                if (SdkMgr.getInst() != null && (SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION") || "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()))) {
                    ApiRequestUtil.addSecureHeader(headers, logKey, item.method, url, "", true);
                } else {
                    headers.put("X-Client-Sign",
                            Crypto.hmacSHA256Signature(logKey, Crypto.getSignSrc(item.method, url, "")));
                }
            } catch (Exception exception) {
                // A signing failure is only logged, and the request is still sent with whatever
                // headers were set before it.
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + exception.getMessage());
            }
            item.setHeaders(headers);
        } else {
            UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
        }

        HTTPQueue queue = HTTPQueue.getInstance("UniSDK");
        queue.addItem(item);
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException here on
     * the callback path.
     */
    private void runOnUiThread(Runnable r, Context context) {
        Activity activity = (Activity)context;
        activity.runOnUiThread(r);
    }
}
