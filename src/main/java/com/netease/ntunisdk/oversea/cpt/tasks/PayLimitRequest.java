/*
 * Requests the purchase-limit start endpoint and reads redirect_uri from its JSON reply into a
 * PayLimitResponse. PayLimitTask fetches it through ServerApi, while toUrl lets a caller build the
 * same address with its query string directly. The only endpoint parameter is the AAS host region
 * held by the SDKContext singleton, and it is sent only when set.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.oversea.cpt.SDKContext;
import com.netease.ntunisdk.oversea.cpt.base.AbstractRequest;
import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Response;
import com.netease.ntunisdk.oversea.cpt.base.UrlConnectImpl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayLimitRequest extends AbstractRequest<PayLimitResponse> {

    public PayLimitRequest(String sign, String sdkUid) {
        super("GET", "/purchase-limit/start", sign, sdkUid);
    }

    @Override
    protected HashMap<String, String> getDatas(Context ctx) {
        HashMap<String, String> map = new HashMap<>();
        // When the region is null or empty the parameter is omitted rather than sent blank. The
        // getter is called twice, so the value is read again for the put.
        if (!TextUtils.isEmpty(SDKContext.getInstance().getAasHostRegion())) {
            map.put("aas_hostid_region", SDKContext.getInstance().getAasHostRegion());
        }
        return map;
    }

    @Override
    public PayLimitResponse parseResp(Activity activity, Response resp) throws ApiException {
        String result = new String(resp.content);
        try {
            JSONObject json = new JSONObject(result);
            // Defaults are code 0 and empty msg and redirect_uri, so a reply without redirect_uri
            // gives a url of "".
            int code = json.optInt("code", 0);
            String msg = json.optString("msg", "");
            String redirectUri = json.optString("redirect_uri", "");
            PayLimitResponse retObj = new PayLimitResponse(code, msg, redirectUri);
            retObj.setBody(result);
            return retObj;
        } catch (JSONException e) {
            // A body that is not valid JSON is reported as error code 4.
            throw new ApiException(4, "result is error");
        }
    }

    public String toUrl(Activity activity) {
        // Builds the address without sending it, using the same parameters a fetch would use.
        return UrlConnectImpl.encodeQs(super.getURL(), createDatas(activity));
    }
}
