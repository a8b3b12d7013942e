/*
 * Builds the GET request for the age-verification query and turns its JSON reply into an
 * AgeVerifyResponse. AgeVerifyTask passes one to ServerApi.fetch, with getDatas supplying the
 * query parameters and parseResp reading the reply. Missing JSON fields fall back to defaults, and
 * only a body that is not valid JSON raises an ApiException.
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

public class AgeVerifyRequest extends AbstractRequest<AgeVerifyResponse> {

    /**
     * Sent as the ignore_prev query value exactly as given; no range is checked.
     */
    int ignorePrev;

    public AgeVerifyRequest(String sign, String sdkUid, int ignorePrev) {
        super("GET", "/account/age/verification/query", sign, sdkUid);
        this.ignorePrev = ignorePrev;
    }

    @Override
    protected HashMap<String, String> getDatas(Context ctx) {
        HashMap<String, String> map = new HashMap<>();
        // String concatenation turns the int into its decimal text, so 1 becomes "1".
        map.put("ignore_prev", "" + this.ignorePrev);
        return map;
    }

    @Override
    public AgeVerifyResponse parseResp(Activity activity, Response resp) throws ApiException {
        // The bytes are decoded with the platform default charset.
        String result = new String(resp.content);
        try {
            JSONObject json = new JSONObject(result);
            // When absent, code and has_passed default to 0 and msg and verify_url to empty
            // strings, so a reply of {} yields (0, "", 0, "").
            int code = json.optInt("code", 0);
            String msg = json.optString("msg", "");
            int hasPassed = json.optInt("has_passed", 0);
            String verifyUrl = json.optString("verify_url", "");
            AgeVerifyResponse retObj = new AgeVerifyResponse(code, msg, hasPassed, verifyUrl);
            // The raw text is kept on the response alongside the parsed fields.
            retObj.setBody(result);
            return retObj;
        } catch (JSONException e) {
            // Only malformed JSON reaches here, and it is reported as error code 4 with a fixed
            // message, without the parse detail.
            throw new ApiException(4, "result is error");
        }
    }
}
