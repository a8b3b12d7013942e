package com.galratix.doa.async;

import com.galratix.doa.connect.entity.ApiResult;

/**
 * Hooks that ApiTask calls on the UI thread; only onSuccess and onFailed must be implemented.
 */
public abstract class ApiCallBack {
    public void onPreExecute() {
    }

    public abstract void onSuccess(ApiResult apiResult);

    /**
     * please be sure to use result.ResultCode，error and responseid
     *
     * @param apiResult
     */
    public abstract void onFailed(ApiResult apiResult);

    public void onCancelled() {
    }

    public void onProgressUpdate() {
    }

}
