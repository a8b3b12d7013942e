/*
 * Handles "queryLimitedProduct": it gathers game, role and account identifiers from the request
 * JSON, falling back to SDK properties, and POSTs them as a JSON body to query_limited_product
 * under the UNISDK_JF_GAS3_URL base. The server's JSON comes back in "result" through
 * sdk.extendFuncCall. The request is refused, with PARAM_ERROR, if any identifier is empty or
 * JF_LOG_KEY is not set. Response handling runs on the HTTP callback, and the reply is posted to
 * the UI thread of the Activity passed as context. No state is kept between calls.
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
import com.netease.ntunisdk.ngbillingassistant.utils.HttpCallback;
import com.netease.ntunisdk.ngbillingassistant.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryLimitedProduct implements ExtendFuncManager.ExtendFuncInterface {

    private static final String TAG = QueryLimitedProduct.class.getSimpleName();

    @Override
    public void extendFunc(String methodId, JSONObject jsonObject, final SdkBase sdk, final Context context) {
        // Other ids are ignored without a reply. Exceptions thrown before the request is sent
        // become an UNKNOWN_ERROR reply.
        if ("queryLimitedProduct".equalsIgnoreCase(methodId)) {
            try {
                jsonObject.put("channel", "ngbilling_assistant");
                queryLimitedProductFromJf(jsonObject, sdk, context);
            } catch (Exception e) {
                ExtendCode.formatResult(jsonObject, ExtendCode.UNKNOWN_ERROR);
                if (sdk != null) {
                    sdk.extendFuncCall(jsonObject.toString());
                }
            }
        }
    }

    private void queryLimitedProductFromJf(final JSONObject jsonObject, final SdkBase sdk, final Context context) throws Exception{
        String jelly_gas3 = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        // The property is used only when the key is missing from jsonObject. A key that is
        // present, even with an empty string, overrides the property and then fails the emptiness
        // check below.
        String gameid = jsonObject.optString("gameid",SdkMgr.getInst().getPropStr("JF_GAMEID"));
        String roleid = jsonObject.optString("roleid",SdkMgr.getInst().getPropStr("USERINFO_UID"));
        String hostid = jsonObject.optString("hostid",SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));
        String aid = jsonObject.optString("aid",SdkMgr.getInst().getPropStr("USERINFO_AID"));
        String sdkuid = jsonObject.optString("sdkuid",SdkMgr.getInst().getPropStr("UIN"));
        String app_channel = jsonObject.optString("app_channel",SdkMgr.getInst().getPropStr("APP_CHANNEL"));
        // Collected in a HashMap, so the order of entries in the body and in the error message is
        // not fixed. The body field name is "gameId", not "gameid".
        Map<String, String> map = new HashMap<>();
        map.put("jelly_gas3", jelly_gas3);
        map.put("gameId", gameid);
        map.put("roleid", roleid);
        map.put("hostid", hostid);
        map.put("aid", aid);
        map.put("sdkuid", sdkuid);
        map.put("app_channel", app_channel);
        JSONObject requestBody = new JSONObject();
        StringBuilder loseParams = new StringBuilder("required parameters is empty, ");
        boolean hasEmptyAttr = false;
        for(Map.Entry<String, String> entry:map.entrySet()){
            if(TextUtils.isEmpty(entry.getValue())){
                hasEmptyAttr = true;
                // Each empty value adds an entry such as "hostid = ; ". If both hostid and aid are
                // empty, for example, both appear after the fixed prefix in map order.
                loseParams.append(entry.getKey()+" = "+entry.getValue()+"; ");
            }
            // jelly_gas3 is only the URL base and is kept out of the body; the other six entries
            // are sent.
            if(!"jelly_gas3".equals(entry.getKey())){
                requestBody.put(entry.getKey(),entry.getValue());
            }
        }
        // Any empty value stops the call here with PARAM_ERROR before any network work is done.
        if(hasEmptyAttr){
            ExtendCode.formatResult(jsonObject, ExtendCode.PARAM_ERROR);
            jsonObject.put("errorCode", 1);
            jsonObject.put("errorMsg", loseParams.toString());
            sdk.extendFuncCall(jsonObject.toString());
            return;
        }
        StringBuilder requestUrlPrefix = new StringBuilder(jelly_gas3);
        if(!jelly_gas3.endsWith("/")){
            requestUrlPrefix.append("/");
        }
        StringBuilder url = requestUrlPrefix.append("query_limited_product");
        // Optional fields are forwarded only when present: product_list when it is a JSON array,
        // and activityid when non-empty.
        if(jsonObject.optJSONArray("product_list") != null){
            requestBody.put("product_list", jsonObject.optJSONArray("product_list"));
        }
        if(!TextUtils.isEmpty(jsonObject.optString("activityid"))){
            requestBody.put("activityid", jsonObject.optString("activityid"));
        }
        // Defaults to true when "compress" is absent, and selects the Accept-Encoding header
        // below.
        boolean isCompress = jsonObject.optBoolean("compress",true);//json参数compress为true的话表示开启gzip压缩

        final String requestUrl = url.toString();

        String JELLY_CLIENT_KEY = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if(!TextUtils.isEmpty(JELLY_CLIENT_KEY)){
            Map<String, String> reqHeader = new HashMap<>();
            if(isCompress){//gzip压缩
                reqHeader.put("Accept-Encoding", "gzip");
            }else{
                reqHeader.put("Accept-Encoding", "identity");
            }
            try{
                if(SdkMgr.getInst() != null
                        && ((SdkMgr.getInst().hasFeature("FEATURE_HAS_INTERFACE_PROTECTION")) || "1.8.5".equalsIgnoreCase(SdkMgr.getBaseVersion()))){
                    // The signature covers the body text, so requestBody must not change between
                    // signing and the post below, which sends requestBody.toString() again.
                    ApiRequestUtil.addSecureHeader(reqHeader, JELLY_CLIENT_KEY, "POST", requestUrl, requestBody.toString(), true);
                }else{
                    String src = Crypto.getSignSrc("POST", requestUrl, requestBody.toString());
                    String sign = Crypto.hmacSHA256Signature(JELLY_CLIENT_KEY, src);
                    reqHeader.put("X-Client-Sign", sign);
                }
            }catch (Exception e){
                // A signing failure is only logged, and the post still goes out with whatever
                // headers were set.
                UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
            }
            HttpUtil.post(requestUrl, requestBody.toString(), "queryLimitedProduct", reqHeader, new HttpCallback() {
                @Override
                public void processResult(String result, String transParam) {
                    UniSdkUtils.i(TAG, "queryLimitedProduct transParam: " + transParam);
                    UniSdkUtils.i(TAG, "queryLimitedProduct result: " + result);
                    // throwable comes from HttpCallback. A failure or an empty body produces an
                    // UNKNOWN_ERROR reply on the UI thread.
                    if (TextUtils.isEmpty(result) || throwable != null) {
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
                        return;
                    }
                    // Parsing runs on the callback's thread; only the reply is posted to the UI
                    // thread. A body that is not a JSON object gives errorCode 1 with the parser's
                    // message.
                    try {
                        JSONObject res = new JSONObject(result);
                        jsonObject.putOpt("result", res);
                        jsonObject.put("errorCode", 0);
                        jsonObject.put("errorMsg", "success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            jsonObject.put("errorCode", 1);
                            jsonObject.put("errorMsg", e.getMessage());
                        } catch (JSONException ignored) {
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The SUCCESS result is applied whether or not parsing worked, so
                            // errorCode is what distinguishes the outcomes.
                            ExtendCode.formatResult(jsonObject, ExtendCode.SUCCESS);
                            sdk.extendFuncCall(jsonObject.toString());
                        }
                    }, context);
                }
            });
        }else{
            // Without the client key, no request is sent and the caller gets PARAM_ERROR at once.
            UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
            ExtendCode.formatResult(jsonObject, ExtendCode.PARAM_ERROR);
            jsonObject.put("errorCode", 1);
            jsonObject.put("errorMsg", "JF_CLIENT_KEY empty");
            sdk.extendFuncCall(jsonObject.toString());
        }
    }

    /**
     * A no-op; calls routed to this overload get no reply.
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
        return new String[]{"queryLimitedProduct"};
    }

    @Override
    public void onResume(SdkBase sdk, Context context) {

    }

    /**
     * The cast throws ClassCastException if context is not an Activity.
     */
    private void runOnUiThread(Runnable runnable, Context context){
        Activity activity;
        activity = (Activity) context;
        activity.runOnUiThread(runnable);
    }
}
