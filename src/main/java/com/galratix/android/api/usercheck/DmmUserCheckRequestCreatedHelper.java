/*
 * Builds a POST "User.Check" request for an endpoint supplied by the caller. The unique ID, given
 * at construction or later through setUniqueID, is the only parameter sent, under the key
 * "exploit_id". The reply is parsed into DmmUserCheckResponse.
 */
package com.galratix.android.api.usercheck;

import com.android.volley.Request;
import com.galratix.android.api.DmmApiRequestCreatedHelper;
import com.galratix.android.api.DmmApiResponse;

import java.util.HashMap;
import java.util.Map;

public class DmmUserCheckRequestCreatedHelper extends DmmApiRequestCreatedHelper {

    public static final String USER_CHECK_COMMAND = "User.Check";
    /**
     * May be null; it can be replaced after construction, and the value read is the one current
     * when getParameter runs.
     */
    private String mUniqueID      = null;

    public DmmUserCheckRequestCreatedHelper(final String endpoint) {
        // Leaves the ID null, so it must be set through setUniqueID before the request is built,
        // or the text "null" is sent.
        this(endpoint, null);
    }
    public DmmUserCheckRequestCreatedHelper(final String endpoint, final String uniqueID) {
        super(endpoint);
        mUniqueID = uniqueID;
    }
    
    public void setUniqueID(final String uniqueID) {
        mUniqueID = uniqueID;
    }

    @Override
    public Class<? extends DmmApiResponse> getResponseClass() {
        return DmmUserCheckResponse.class;
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public Map<String, String> getParameter() {
        final Map<String, String> params = new HashMap<String, String>();
        // A null ID is sent as the literal string "null", so the parameter is always present in
        // the request.
        params.put("exploit_id", mUniqueID != null ? mUniqueID : "null");
        return params;
    }

    @Override
    public String getCommand() {
        return USER_CHECK_COMMAND;
    }
}
