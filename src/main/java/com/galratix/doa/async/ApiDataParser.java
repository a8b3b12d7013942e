package com.galratix.doa.async;

import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.StringUtils;
import com.galratix.doa.util.codec.Base64;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Checks request parameters before sending and turns a successful response into an ApiResult.
 * Subclasses set the required names in their constructor; dataCheck needs them set.
 */
public abstract class ApiDataParser {

    private String[] requiredParamNames;

    /**
     * get header data of clue
     *
     * @param jwt access id_token
     * @return base64-decoded header string
     */
    public static String getHeaderFromJWT(String jwt) {
        // Takes the text before the first dot; a token with no dot is decoded whole.
        String idToken = jwt.split("\\.")[0];
        String header = new String(Base64.decodeBase64(idToken));
        return header;
    }

    /**
     * get claims data of clue
     *
     * @param jwt access id_token
     * @return base64-decoded claims string, empty if the token is blank
     */
    public static String getClaimsFromJWT(String jwt) {
        if (StringUtils.isBlank(jwt)) {
            return "";
        }
        // Only blank input is guarded; a token with fewer than two dots throws
        // ArrayIndexOutOfBoundsException.
        String idToken = jwt.split("\\.")[1];
        String claims = new String(Base64.decodeBase64(idToken));
        return claims;
    }

    /**
     * get signature data of clue
     *
     * @param jwt access id_token
     * @return base64-decoded signature string
     */
    public static String getSignatureFromJWT(String jwt) {
        // Needs at least two dots, or ArrayIndexOutOfBoundsException is thrown.
        String idToken = jwt.split("\\.")[2];
        String signature = new String(Base64.decodeBase64(idToken));
        return signature;
    }

    /**
     * The parameter is checked
     *
     * @param apiParam api parameter entity
     * @return true: legitimacy parameter, false: illegitimacy parameter
     */
    public boolean dataCheck(ArrayList<NameValuePair> apiParam) {
        // Every match counts, so a repeated name can stand in for a missing one: with {grant_type,
        // code} required, sending grant_type twice gives 2 and passes. An empty value for a
        // required name always fails.
        Boolean isParamsRight = true;
        int requiredNum = 0;
        for (NameValuePair nv : apiParam) {
            for (int i = 0; i < requiredParamNames.length; i++) {
                String requiredParamName = requiredParamNames[i];
                if (nv.getName().equals(requiredParamName)) {
                    requiredNum++;
                    if (StringUtils.isEmpty(nv.getValue()) == true) {
                        isParamsRight = false;
                    }
                }
            }
        }
        // Fewer matches than required names means at least one name was absent.
        if (requiredNum < requiredParamNames.length) {
            isParamsRight = false;
        }
        return isParamsRight;
    }

    public String[] getRequiredParamNames() {
        return requiredParamNames;
    }

    public void setRequiredParamNames(String[] requiredParamNames) {
        this.requiredParamNames = requiredParamNames;
    }

    public abstract ApiResult parseJson(ApiConnect apiConnect);
}
