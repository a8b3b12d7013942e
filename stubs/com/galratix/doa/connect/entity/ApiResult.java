// Stands in for the DOA library's API result entity (not in the tree, not served): the header's
// result_code and response_id, and the error of a failed call.
package com.galratix.doa.connect.entity;

import com.galratix.doa.connect.ApiError;

public class ApiResult {

    private String resultCode;
    private String responseId;
    private ApiError error;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(final String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(final String responseId) {
        this.responseId = responseId;
    }

    public ApiError getError() {
        return error;
    }

    public void setError(final ApiError error) {
        this.error = error;
    }
}
