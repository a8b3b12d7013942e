/*
 * Runs one API request off the main thread and reports the outcome through an ApiCallBack. The
 * callback's onPreExecute fires first. The background step checks the first parameter list with
 * the ApiDataParser, sends it through a new ApiConnect with the stored header, and builds an
 * ApiResult. Back on the main thread, that result goes to onSuccess or onFailed. setHeader must be
 * called before execute for the header to be sent.
 */
package com.galratix.doa.async;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.galratix.doa.connect.ApiConnect;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask extends AsyncTask<ArrayList<NameValuePair>, String, ApiResult> {

    public static final String RESULT_CODE_OK = "0";
    public static final String RESULT_CODE_NG = "1";
    private ApiCallBack callBack;
    private ApiDataParser dataFilter;
    private String url;
    private Context context;
    private ApiHeader header;
    /**
     * Replaced by a new connection on every doInBackground run.
     */
    private ApiConnect connect;

    /**
     * constructor
     *
     * @param context    -
     * @param callBack   ApiCallBack module
     * @param dataFilter ApiDataParser module
     * @param url        api url string
     */
    public ApiTask(Context context, ApiCallBack callBack, ApiDataParser dataFilter, String url) {
        this.dataFilter = dataFilter;
        this.callBack = callBack;
        this.url = url;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        callBack.onPreExecute();
    }

    @Override
    protected ApiResult doInBackground(ArrayList<NameValuePair>... params) {
        ApiResult apiResult = null;
        // Only params[0] is used. A failed check returns null, which onPostExecute reports as an
        // NG failure.
        if (dataFilter.dataCheck(params[0]) == false) {
            return null;
        }

        try {
            connect = new ApiConnect(this.url, context);
            connect.setHeader(this.header);

            if (connect.request(params[0]) == true) {
                apiResult = dataFilter.parseJson(connect);
            } else {
                // On a failed request that still has a body, the result code and response id come
                // from the body's "header" object. If those keys are missing, a JSONException is
                // thrown and the result becomes null.
                if (connect.getResponse() != null) {
                    apiResult = new ApiResult();
                    JSONObject json = new JSONObject(connect.getResponse());
                    JSONObject apiHeader = json.getJSONObject("header");
                    apiResult.setResultCode(apiHeader.getString("result_code"));
                    apiResult.setResponseId(apiHeader.getString("response_id"));
                    apiResult.setError(connect.getError());
                } else {
                    // With no response body, only the connection's error is carried.
                    apiResult = new ApiResult();
                    apiResult.setError(connect.getError());
                }
            }

        } catch (KeyManagementException e) {
            // Every listed exception maps to a null result, so all of them reach the callback the
            // same way as a failed data check.
            apiResult = null;
            e.printStackTrace();
        } catch (UnrecoverableKeyException e) {
            apiResult = null;
            e.printStackTrace();
        } catch (KeyStoreException e) {
            apiResult = null;
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            apiResult = null;
            e.printStackTrace();
        } catch (CertificateException e) {
            apiResult = null;
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            apiResult = null;
            e.printStackTrace();
        } catch (IOException e) {
            apiResult = null;
            e.printStackTrace();
        } catch (JSONException e) {
            apiResult = null;
            e.printStackTrace();
        }

        return apiResult;
    }

    @Override
    protected void onPostExecute(ApiResult result) {

        // Replacing null with an NG result means onFailed always receives a non-null object.
        if (result == null) {
            result = new ApiResult();
            result.setResultCode(RESULT_CODE_NG);
        }

        // A result missing either its code or its response id counts as a failure, whatever the
        // code says.
        if (result.getResultCode() == null
                || result.getResponseId() == null ) {
            callBack.onFailed(result);
            return;
        }

        if (isCancelled() == true) {
            return;
        }

        // Only the code "0" reaches onSuccess; "1" or any other code goes to onFailed.
        if (result.getResultCode().equals(RESULT_CODE_OK) == true) {

            callBack.onSuccess(result);

        } else {

            callBack.onFailed(result);

        }

    }

    /**
     * Read during doInBackground, so a header set after execute may not be used.
     */
    public void setHeader(ApiHeader header) {

        this.header = header;

    }
}
