/*
 * Describes the GET endpoint that redirects to the parent-verification page. It sends no
 * parameters of its own, so toUrl yields the base URL plus whatever query data createDatas
 * assembles. A fetched reply is wrapped unparsed in a StringResponse.
 */
package com.netease.ntunisdk.oversea.cpt.tasks;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.oversea.cpt.base.AbstractRequest;
import com.netease.ntunisdk.oversea.cpt.base.ApiException;
import com.netease.ntunisdk.oversea.cpt.base.Response;
import com.netease.ntunisdk.oversea.cpt.base.UrlConnectImpl;

import java.util.HashMap;

public class ParentVerifyWebRequest extends AbstractRequest<StringResponse> {

    public ParentVerifyWebRequest(String sign, String sdkUid) {
        super("GET", "/account/parent/verify/redirect", sign, sdkUid);
    }

    /**
     * Builds the full query-string address without sending a request.
     */
    public String toUrl(Activity activity) {
        return UrlConnectImpl.encodeQs(super.getURL(), createDatas(activity));
    }

    @Override
    public StringResponse parseResp(Activity activity, Response resp) throws ApiException {
        return new StringResponse(new String(resp.content));
    }

    @Override
    protected HashMap<String, String> getDatas(Context ctx) {
        // No endpoint-specific parameters.
        return null;
    }
}
