/*
 * Queries the account status for a scene ("login" or "call", as set by QueryTask). The JSON reply
 * is parsed into a QueryResponse holding the minor status, whether verification is needed and the
 * verification URL. Absent fields take defaults, and only unparsable JSON becomes an ApiException.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.oversea.cpt.base.AbstractRequest;
import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRequest extends AbstractRequest<QueryResponse> {

    private String scene;

    public QueryRequest(String sign, String sdkUid, String scene) {
        super("GET", "/account/query", sign, sdkUid);
        this.scene = scene;
    }

    @Override
    protected HashMap<String, String> getDatas(Context ctx) {
        HashMap<String, String> map = new HashMap<>();
        // The scene is sent as given; QueryTask always supplies one of its two values.
        map.put("scene", scene);
        return map;
    }

    @Override
    public QueryResponse parseResp(Activity activity, Response resp) throws ApiException {
        String result = new String(resp.content);
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", 0);
            String msg = json.optString("msg", "");
            // minor_status defaults to 102 rather than 0 when absent, while need_verify and code
            // default to 0 and the strings to empty.
            int minorStatus = json.optInt("minor_status", 102);
            int needVerify = json.optInt("need_verify", 0);
            String verifyUrl = json.optString("verify_url", "");
            QueryResponse retObj = new QueryResponse(code, msg, minorStatus, needVerify, verifyUrl);
            retObj.setBody(result);
            return retObj;
        } catch (JSONException e) {
            // A body that is not valid JSON is reported as error code 4.
            throw new ApiException(4, "result is error");
        }
    }
}
