/*
 * Sends the entered PIN and its scene to the parent PIN verification endpoint as a signed POST for
 * the given user, then turns the JSON reply into a BaseResponse holding its code, message and raw
 * text.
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

public class VerifyPinRequest extends AbstractRequest<BaseResponse> {

    String pin;
    String scene;

    public VerifyPinRequest(String sign, String sdkUid, String pin, String scene) {
        super("POST", "/parent/pin/verified-result", sign, sdkUid);
        this.pin = pin;
        this.scene = scene;
    }

    @Override
    protected HashMap<String, String> getDatas(Context ctx) {
        HashMap<String, String> map = new HashMap<>();
        map.put("pin", pin);
        map.put("scene", scene);
        return map;
    }

    @Override
    public BaseResponse parseResp(Activity activity, Response resp) throws ApiException {
        // Decodes the reply bytes with the platform's default charset.
        String result = new String(resp.content);
        try {
            JSONObject json = new JSONObject(result);
            // A reply lacking "code" yields 0 and one lacking "msg" yields an empty message, so
            // only unparseable JSON fails here.
            int code = json.optInt("code", 0);
            String msg = json.optString("msg", "");
            return new BaseResponse(code, msg).setBody(result);
        } catch (JSONException e) {
            // Any malformed reply becomes ApiException code 4.
            throw new ApiException(4, "result is error");
        }
    }
}
