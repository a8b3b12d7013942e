/*
 * Exposes HTTP DNS lookups through the SDK's JSON extension channel. extendFunc parses the
 * request, dispatches on methodId to the HttpDNSProxy singleton, and sends results back through
 * extendFuncCall. That method adds methodId and code to the JSON and forwards it to the
 * extendFuncCall of the instance SdkMgr.getInst() returns. SmartRoutingGetIP results arrive later
 * through one shared callback, while cached-domain queries are answered in the same call.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;

import org.json.JSONObject;

public class SdkHttpdns extends SdkBase {

    private static final String TAG = "SdkHttpdns";

    private static final String VER = "1.3.0";

    private static final String CHANNEL = "httpdns";

    private Context mContext = null;

    /**
     * One callback object is reused for every SmartRoutingGetIP request; each result is forwarded
     * with its code and the SmartRoutingGetIP methodId.
     */
    private HttpDnsCallBack mHttpDnsCallBack = new HttpDnsCallBack() {
        @Override
        public void onResult(int code, JSONObject result) {
            UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] start");
            extendFuncCall(code, "SmartRoutingGetIP", result);
        }
    };

    public SdkHttpdns(Context context) {
        super(context);
        UniSdkUtils.d(TAG, "SdkHttpdns [SdkHttpdns]");
        mContext = context;
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    // a callCode of -1000 means the result is passed on without a "code" field
    public JSONObject extendFuncCall(int callCode, String methodId, JSONObject result){
        UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] code=" + callCode);
        if (null != result) {
            UniSdkUtils.d(TAG, "SdkHttpdns [HttpDnsCallBack] [onResult] result=" + result.toString());
        }
        // The result JSON is changed in place and the same object is returned. A null result
        // throws NullPointerException at the first put or at toString; the catch logs it and null
        // is returned.
        try {
            if (!TextUtils.isEmpty(methodId)) {
                result.put("methodId", methodId);
            }
            // For example, callCode 0 adds "code":0, while -1000 leaves the proxy's JSON without a
            // code.
            if (callCode != -1000) {
                result.put("code", callCode);
            }
            // The reply goes to the SdkMgr instance cast to SdkBase, not to this object; a failed
            // cast is caught below.
            SdkBase sdkBase = (SdkBase)SdkMgr.getInst();
            sdkBase.extendFuncCall(result.toString());
        } catch (Exception e) {
            UniSdkUtils.d(TAG, "SDKPharos [HttpDnsCallBack] [onResult] Exception = " + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    private boolean checkCtx() {
        // True only when myCtx is a non-null Activity.
        if (myCtx != null && (myCtx instanceof Activity)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getUniSDKVersion() {
        return "" + getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public String getLoginUid() {
        // Returns "" before login, otherwise the UIN property.
        if (!this.hasLogin()) return "";
        return this.getPropStr("UIN");
    }

    @Override
    public String getLoginSession() {
        // Without login the marker "not_login" is returned, not an empty string.
        if (this.hasLogin()) return this.getPropStr("SESSION");
        return "not_login";
    }

    @Override
    public void init(OnFinishInitListener onfinishinitlistener) {
        UniSdkUtils.d(TAG, "SdkHttpdns [init]");
        // Reports 2 at once; the proxy is set up later, inside extendFunc.
        onfinishinitlistener.finishInit(2);
    }

    @Override
    public void extendFunc(final String jsonStr) {
        UniSdkUtils.d(TAG, "SdkHttpdns [extendFunc] start");
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            UniSdkUtils.d(TAG, "SdkHttpdns [extendFunc] httpdnsParamsJson=" + jsonObject.toString());
            String httpdnsType = jsonObject.optString("methodId");
            // methodId is matched without regard to case, and the proxy is initialised with the
            // constructor's context before each request.
            if ("SmartRoutingGetIP".equalsIgnoreCase(httpdnsType)) {
                HttpDNSProxy.getInstance().init(mContext);
                HttpDNSProxy.getInstance().httpdns(jsonObject, mHttpDnsCallBack);
            } else if ("queryCachedDNSResultForDomain".equalsIgnoreCase(httpdnsType)) {
                HttpDNSProxy.getInstance().init(mContext);
                String domain = jsonObject.optString("domain");
                String project = jsonObject.optString("project", "");
                String token = jsonObject.optString("token", "");
                String source = jsonObject.optString("source", "");
                // project, token and source must be all empty or all present. For example, if only
                // token is set, the else branch logs a warning and no reply is sent.
                if (TextUtils.isEmpty(project) && TextUtils.isEmpty(token) && TextUtils.isEmpty(source)) {
                    // -1000 and a null methodId pass the proxy's JSON on with no code or methodId
                    // added.
                    extendFuncCall(-1000, null, HttpDNSProxy.getInstance().queryCachedDNSResultForDomain(domain));
                } else if (!TextUtils.isEmpty(project) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(source)) {
                    extendFuncCall(-1000, null, HttpDNSProxy.getInstance().queryCachedDNSResultForDomain(domain, source, project, token));
                } else {
                    String err = "SdkHttpdns [extendFunc] param error." +
                            " project, token, source should all be empty (or even not passed), or none of them should be empty";
                    UniSdkUtils.w(TAG, err);
                }
            } else {
                UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] methodId error");
            }
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.w(TAG, "SdkHttpdns [extendFunc] Exception=" + e.toString());
        }
        // The base extendFunc runs for every input, including an unknown methodId or a parse
        // failure, after the handling above.
        super.extendFunc(jsonStr);
    }
}
