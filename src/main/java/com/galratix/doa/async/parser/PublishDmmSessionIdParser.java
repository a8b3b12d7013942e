/*
 * Parses the reply of the session-id request, taking result_code and response_id from its header
 * and unique_id and secure_id from its body into a DmmSessionIdEntity, then passes both ids to the
 * DOAAgent instance. The constructor makes user_id the only parameter dataCheck requires.
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.connect.entity.DmmSessionIdEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishDmmSessionIdParser extends ApiDataParser {
    // api parameter header
    public static final String API_KEY_USER_ID = "user_id";

    // api parameter entity
    private static final String[] REQUERYED_PARAM_NAMES = {API_KEY_USER_ID};


    public PublishDmmSessionIdParser() {
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

    @Override
    public DmmSessionIdEntity parseJson(ApiConnect apiConnect) {

        DmmSessionIdEntity entity = null;

        try {

            // If the reply is not JSON or lacks any of the four keys, JSONException leads to a
            // null result and neither id is saved, since the saves run only after both body reads
            // succeed.
            JSONObject json = new JSONObject(apiConnect.getResponse());
            entity = new DmmSessionIdEntity();

            JSONObject apiHeader = json.getJSONObject("header");
            entity.setResultCode(apiHeader.getString("result_code"));
            entity.setResponseId(apiHeader.getString("response_id"));

            JSONObject dmmSessionIdJson = json.getJSONObject("body");
            entity.setUniqueId(dmmSessionIdJson.getString("unique_id"));
            entity.setSecureId(dmmSessionIdJson.getString("secure_id"));

            DOAAgent agent = DOAAgent.getInstance();
            agent.saveUniqueId(entity.getUniqueId());
            agent.saveSecureId(entity.getSecureId());

        } catch (JSONException e) {
            entity = null;
            e.printStackTrace();
        }

        return entity;
    }

}
