/*
 * Handles "openLimitedConsumptionDialog": it fetches pay-rule text from the get_sdk_aas_config
 * endpoint under the UNISDK_JF_GAS3_URL base and shows the text in an alert dialog. It replies
 * through sdk.extendFuncCall with the caller's jsonObject extended by errorCode, errorMsg and
 * pay_rules_detail. Text fetched successfully is cached on the instance, so later calls skip the
 * network unless "reacquire" is true. "disableWindow" suppresses the dialog. The HTTP callback
 * posts its work to the UI thread of the Activity passed as context.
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
import com.netease.ntunisdk.base.utils.ResUtils;
import com.netease.ntunisdk.base.view.Alerter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenLimitedConsumptionDialog implements ExtendFuncManager.ExtendFuncInterface {

    private static final String TAG = OpenLimitedConsumptionDialog.class.getSimpleName();

    /**
     * Cache of the fetched text; empty means nothing has been cached yet. It is filled only when
     * the server answers code 200 and subcode 1 with a non-empty config.aas.pay_rules_detail while
     * the window is enabled.
     */
    private String pay_rules_detail = "";

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, final SdkBase sdk, final Context context) {
        // Other ids are ignored here without any reply.
        if ("openLimitedConsumptionDialog".equalsIgnoreCase(methodId)) {
            try {
                // The channel is set before any other work, so every reply, including error
                // replies, carries it.
                jsonObject.put("channel", "ngbilling_assistant");
                openLimitedConsumptionDialogFromJf(jsonObject, sdk, context);
            } catch (Exception e) {
                ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                if (sdk != null) {
                    sdk.extendFuncCall(jsonObject.toString());
                }
            }
        }
    }

    private void openLimitedConsumptionDialogFromJf(final JSONObject jsonObject, final SdkBase sdk, final Context context) throws Exception {
        // Cache hit, for example a second call without "reacquire" after a successful fetch: the
        // reply is sent at once with the cached text and no request is made. With "disableWindow"
        // the reply is still sent, but no dialog is shown.
        if (!jsonObject.optBoolean("reacquire") && !TextUtils.isEmpty(pay_rules_detail)) {
            jsonObject.put("pay_rules_detail", pay_rules_detail);
            if (!jsonObject.optBoolean("disableWindow")) {
                openDialog(pay_rules_detail, context);
            }
            jsonObject.put("errorCode", 0);
            jsonObject.put("errorMsg", "success");
            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
            sdk.extendFuncCall(jsonObject.toString());
            return;
        }
        String jelly_gas3 = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        String gameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
        String login_channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
        String app_channel = SdkMgr.getInst().getPropStr("APP_CHANNEL");
        String sdk_version = SdkMgr.getInst().getSDKVersion(SdkMgr.getInst().getChannel());
        // All five values must be non-empty. Otherwise the reply is PARAM_ERROR with errorCode 1,
        // and errorMsg lists every value so the empty one can be spotted.
        if (TextUtils.isEmpty(jelly_gas3) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(login_channel)
                || TextUtils.isEmpty(app_channel) || TextUtils.isEmpty(sdk_version)) {
            ExtendCode.formatResult(jsonObject, ExtendCode.PARAM_ERROR);
            jsonObject.put("errorCode", 1);
            jsonObject.put("errorMsg", "required parameters is empty, jelly_gas3 = " + jelly_gas3 + "; gameId = " + gameId + "; login_channel = " + login_channel + "; app_channel = " + app_channel + "; sdk_version = " + sdk_version);
            sdk.extendFuncCall(jsonObject.toString());
            return;
        }
        // Exactly one slash joins the base and the path. For example, base "x/api" becomes
        // "x/api/get_sdk_aas_config?gameid=…", and "x/api/" gives the same result.
        StringBuilder requestUrlPrefix = new StringBuilder(jelly_gas3);
        if(!jelly_gas3.endsWith("/")){
            requestUrlPrefix.append("/");
        }
        String paramSrc = "";
        StringBuilder paramSrcSB = new StringBuilder();
        // Values are concatenated into the query as they are, with no URL encoding. The platform
        // is fixed to "ad".
        paramSrcSB.append("gameid="+gameId).append("&login_channel="+login_channel)
                .append("&app_channel="+app_channel).append("&platform=ad")
                .append("&sdk_version="+sdk_version);
        paramSrc = paramSrcSB.toString();
        String url = requestUrlPrefix.append("get_sdk_aas_config").append("?"+paramSrc).toString();

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "GET";
        item.url = url;
        // The request is made once with no retries. transParam only comes back to the callback,
        // where it is logged.
        item.bSync = true;
        item.leftRetry = 0;
        item.transParam = "openLimitedConsumptionDialog";
        item.callback = new HTTPCallbackExt() {
            @Override
            public boolean processResult(final String result, String transParam) {
                UniSdkUtils.i(TAG, "openLimitedConsumptionDialog transParam: " + transParam);
                UniSdkUtils.i(TAG, "openLimitedConsumptionDialog result: " + result);
                // throwable comes from HTTPCallbackExt and is set when the request failed. Either
                // that or an empty body produces an UNKNOWN_ERROR reply, using the exception
                // message when there is one.
                if ((TextUtils.isEmpty(result) || throwable != null)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                            try {
                                jsonObject.put("errorCode", 1);
                                jsonObject.put("errorMsg", throwable != null ? throwable.getMessage() : "request failed!");
                            } catch (JSONException ignored) {
                            }
                            sdk.extendFuncCall(jsonObject.toString());
                        }
                    }, context);
                    return false;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject res = new JSONObject(result);
                            // Cleared first, so any error outcome below reports an empty detail
                            // even when the cache holds older text.
                            jsonObject.put("pay_rules_detail", "");
                            // The result is already parsed above, so malformed JSON still fails
                            // even when the window is disabled. With disableWindow, the config is
                            // not read, the cache stays unchanged, and the reply reports success
                            // with an empty detail.
                            if (!jsonObject.optBoolean("disableWindow")) {
                                int code = res.optInt("code");
                                int subcode = res.optInt("subcode");
                                // Only code 200 together with subcode 1 counts as a valid answer.
                                // Any other pair reports errorCode 1 with the server's "status"
                                // text.
                                if (code == 200 && subcode == 1) {
                                    JSONObject config = res.optJSONObject("config");
                                    if (config != null && config.optJSONObject("aas") != null
                                            && !TextUtils.isEmpty(config.optJSONObject("aas").optString("pay_rules_detail"))) {
                                        // The cache is filled before the dialog opens, so later
                                        // calls without "reacquire" reuse this text.
                                        pay_rules_detail = config.optJSONObject("aas").optString("pay_rules_detail");
                                        openDialog(pay_rules_detail, context);
                                        jsonObject.put("pay_rules_detail", pay_rules_detail);
                                        jsonObject.put("errorCode", 0);
                                        jsonObject.put("errorMsg", "success");
                                    } else {
                                        jsonObject.put("errorCode", 1);
                                        jsonObject.put("errorMsg", "config is error");
                                    }
                                } else {
                                    jsonObject.put("errorCode", 1);
                                    jsonObject.put("errorMsg", res.optString("status"));
                                }
                            } else {
                                jsonObject.put("errorCode", 0);
                                jsonObject.put("errorMsg", "success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                jsonObject.put("errorCode", 1);
                                jsonObject.put("errorMsg", e.getMessage());
                            } catch (JSONException ignored) {
                            }
                        }
                        // The SUCCESS result is applied on every path in this runnable, including
                        // the ones that set errorCode 1, so callers must read errorCode to tell
                        // outcomes apart.
                        ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                        sdk.extendFuncCall(jsonObject.toString());
                    }
                }, context);
                return false;
            }
        };
        // Signing uses JF_LOG_KEY. When the key is empty, the request is still sent, just without
        // signature headers.
        String JELLY_CLIENT_KEY = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if(!TextUtils.isEmpty(JELLY_CLIENT_KEY)){
            Map<String, String> reqHeader = new HashMap<>();
            try{
                // The secure-header helper is used when the SDK reports the protection feature or
                // the base version equals "1.8.5". Otherwise an HMAC-SHA256 of the method, URL and
                // empty body goes into X-Client-Sign. A signing failure is only logged, and the
                // request goes out with whatever headers were set.
                if(SdkMgr.getInst() != null
                        && ((SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION")) || "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()))){
                    ApiRequestUtil.addSecureHeader(reqHeader, JELLY_CLIENT_KEY, item.method, url, "", false);
                }else{
                    String src = Crypto.getSignSrc(item.method, url, "");
                    String sign = Crypto.hmacSHA256Signature(JELLY_CLIENT_KEY, src);
                    reqHeader.put("X-Client-Sign", sign);
                }
            }catch (Exception e){
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
            }
            item.setHeaders(reqHeader);
        }else{
            UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
        }
        // The request runs on the "UniSDK" queue, and the reply arrives later through the callback
        // above.
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * Title and button text are looked up by resource name at run time. The dialog has a single
     * positive button and no listeners.
     */
    private static void openDialog(final String pay_rules_detail, final Context context) {
        String dialog_tips_str = context.getResources().getString(ResUtils.getResId(context, "unisdk_alert_dialog_tips", "string"));
        String dialog_positive_str = context.getResources().getString(ResUtils.getResId(context, "unisdk_alert_dialog_positive", "string"));
        Alerter alerter = new Alerter(context);
        alerter.showDialog(dialog_tips_str, pay_rules_detail, dialog_positive_str, null, null);
    }

    /**
     * A no-op; calls that the manager routes to this overload get no reply.
     */
    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdk, Context context, Object... params) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context) {

    }

    @Override
    public String[] getMethodIds() {
        // The single id this handler registers under in the manager's map.
        return new String[]{"openLimitedConsumptionDialog"};
    }

    @Override
    public void onResume(SdkBase sdk, Context context) {

    }

    /**
     * The cast throws ClassCastException if context is not an Activity.
     */
    private void runOnUiThread(Runnable runnable, Context context) {
        Activity activity;
        activity = (Activity) context;
        activity.runOnUiThread(runnable);
    }
}
