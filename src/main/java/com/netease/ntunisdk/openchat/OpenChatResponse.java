/*
 * Rewrites a raw response body as JSON with the HTTP code added as a "statusCode" string. For
 * example, an empty body with code 200 becomes {"statusCode":"200"}.
 */
package com.netease.ntunisdk.openchat;

import android.text.TextUtils;

import com.netease.ntunisdk.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenChatResponse extends Response {

    @Override
    public void parseRawData() {
        String raw = getRawData();

        try {
            JSONObject json;
            if (TextUtils.isEmpty(raw)) {
                json = new JSONObject();
            }
            else {
                json = new JSONObject(raw);
            }
            json.putOpt("statusCode", "" + getCode());
            setRawData(json.toString());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
