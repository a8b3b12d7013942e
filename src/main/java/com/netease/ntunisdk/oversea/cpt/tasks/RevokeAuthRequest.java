/*
 * POSTs to the revoke-login endpoint and reduces the JSON reply to a BaseResponse with code and
 * msg, which default to 0 and empty when absent; the raw text is attached. getDatas adds no
 * endpoint-specific parameters. RevokeAuthTask sends this request through ServerApi, and malformed
 * JSON surfaces as ApiException code 4.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.oversea.cpt.base.AbstractRequest;
import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RevokeAuthRequest extends AbstractRequest<BaseResponse> {

    public RevokeAuthRequest(String sign, String sdkUid) {
        super("POST", "/account/revoke_login", sign, sdkUid);
    }

    @Override
    public BaseResponse parseResp(Activity activity, Response resp) throws ApiException {
        String result = new String(resp.content);
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", 0);
            String msg = json.optString("msg", "");
            return new BaseResponse(code, msg).setBody(result);
        } catch (JSONException e) {
            throw new ApiException(4, "result is error");
        }
    }

    @Override
    protected HashMap<String, String> getDatas(Context ctx) {
        return null;
    }
}
