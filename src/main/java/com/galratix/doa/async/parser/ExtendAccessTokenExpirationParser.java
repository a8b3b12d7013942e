/*
 * Parses the reply of the access-token extension request into an AuthorizationBasicEntity and
 * stores the returned token values through the DOAAgent instance. The constructor makes grant_type
 * and access_token the parameters dataCheck requires. Unlike the authorization and update parsers,
 * it reads neither refresh_token nor id_token and never calls saveRefreshToken, so whatever
 * refresh token is stored stays as it was.
 */
package com.galratix.doa.async.parser;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.login.entity.AuthorizationBasicEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendAccessTokenExpirationParser extends ApiDataParser {
    // api parameter header
    public static final String API_KEY_GRANT_TYPE = "grant_type";
    public static final String API_KEY_ACCESS_TOKEN = "access_token";

    // api parameter entity
    private static final String[] REQUERYED_PARAM_NAMES = {API_KEY_GRANT_TYPE, API_KEY_ACCESS_TOKEN};


    public ExtendAccessTokenExpirationParser() {
        setRequiredParamNames(REQUERYED_PARAM_NAMES);
    }

    @Override
    public AuthorizationBasicEntity parseJson(ApiConnect apiConnect) {

        AuthorizationBasicEntity entity = null;

        try {

            // A missing header or body key throws JSONException and the method returns null;
            // nothing is saved then, because every save comes after the last read.
            JSONObject json = new JSONObject(apiConnect.getResponse());
            entity = new AuthorizationBasicEntity();

            JSONObject apiHeader = json.getJSONObject("header");
            entity.setResultCode(apiHeader.getString("result_code"));
            entity.setResponseId(apiHeader.getString("response_id"));

            JSONObject apiBody = json.getJSONObject("body");
            entity.setAccessToken(apiBody.getString("access_token"));
            entity.setTokenType(apiBody.getString("token_type"));
            // expires_in arrives as a string and must hold a decimal integer of seconds; "7200" at
            // a clock of 1,700,000,000 s gives a stored expiration of 1700007200.
            entity.setExpire(Integer.valueOf(apiBody.getString("expires_in")));
            entity.setScope(apiBody.getString("scope"));

            DOAAgent agent = DOAAgent.getInstance();

            agent.saveAccessToken(entity.getAccessToken());
            agent.saveAccessTokenType(entity.getTokenType());
            // expires_in is a lifetime in seconds; the expiration is kept as epoch seconds.
            agent.saveAccessTokenExpiration(String.valueOf(System.currentTimeMillis() / 1000 + entity.getExpire()));
            agent.saveAccessTokenScope(entity.getScope());

        } catch (JSONException e) {
            entity = null;
            e.printStackTrace();
        }

        return entity;
    }

}
