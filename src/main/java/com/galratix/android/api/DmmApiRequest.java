package com.galratix.android.api;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galratix.android.net.volley.oauth.DmmOAuthJsonObjectRequest;

import org.json.JSONObject;

/**
 * API通信用リクエストクラス。
 * This class is used to make HTTP requests to the official API.
 */
public class DmmApiRequest {

    /**
     * リクエストの通信状況と結果のパースを通知するコールバック。
     */
    public interface Callback {
        /**
         * コールバック。
         * API Request call success.
         * @param response DmmApiResponse
         */
        void onSuccess(DmmApiResponse response);

        /**
         * コールバック。
         * API Request call failure.
         * @param error VolleyError
         */
        void onVolleyError(VolleyError error);
        
        /**
         * コールバック。
         * API Parser error.
         * @param error Throwable
         */
        void onParserError(Throwable error);
    }

    /**
     * 空のコールバック。
     */
    protected static final Callback EMPTY_CALLBACK = new Callback() {
            // Every method ignores its argument, so the listeners below can call the callback
            // without null checks.
            public void onSuccess(DmmApiResponse response) {}

            public void onVolleyError(VolleyError error) {}

			public void onParserError(Throwable error) {}
    };

    /**
     * Volleyリクエスト。
     */
    private DmmOAuthJsonObjectRequest mRequest = null;

    /**
     * コンストラクタ。
     *
     * @param helper DmmApiRequestCreatedHelperの派生クラス
     * @param callback コールバック(nullの場合は空のコールバックを使う)
     */
    public DmmApiRequest(DmmApiRequestCreatedHelper helper, Callback callback) {
        // final変数に格納そして下記リスナ内で使う
        final Callback fCallback = null != callback ? callback : EMPTY_CALLBACK;

        // レスポンスリスナ
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Tagを取得
                Object tag = mRequest.getTag();
                // mRequest is assigned before the constructor returns, so it is already set
                // whenever Volley delivers a response.
                DmmApiRequestCreatedHelper tagHelper = null;
                if (tag instanceof DmmApiRequestCreatedHelper) {
                    tagHelper = (DmmApiRequestCreatedHelper) tag;
                }

                // レスポンスクラスがある?
                Class<? extends DmmApiResponse> responseClass = null;
                if (null != tagHelper) {
                    responseClass = tagHelper.getResponseClass();
                }
                // Without a helper tag or a response class the response is dropped and no callback
                // fires at all.
                if (null == responseClass) {
                    return;
                }

                try {
                    // Any exception thrown while parsing, or by onSuccess itself, is caught and
                    // reported through onParserError.
                    fCallback.onSuccess(DmmApiResponseParser.parse(jsonObject, tagHelper.getResponseClass()));
                } catch (Exception e) {
                    // APIレスポンスのパース、エラー通知
                    fCallback.onParserError(e);
				}
            }
        };
        
        // エラーリスナ
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // With no response body there is nothing to parse, so the error goes straight to
                // onVolleyError.
                if (null == volleyError.networkResponse || null == volleyError.networkResponse.data) {
                    // APIアクセスエラー通知
                    fCallback.onVolleyError(volleyError);
                    return;
                }

                // Tagを取得
                Object tag = mRequest.getTag();
                DmmApiRequestCreatedHelper tagHelper = null;
                if (tag instanceof DmmApiRequestCreatedHelper) {
                    tagHelper = (DmmApiRequestCreatedHelper) tag;
                }

                // レスポンスクラスがある?
                Class<? extends DmmApiResponse> responseClass = null;
                if (null != tagHelper) {
                    responseClass = tagHelper.getResponseClass();
                }
                // As on the success path, a missing helper or response class ends here silently,
                // with no callback even though the request failed.
                if (null == responseClass) {
                    return;
                }

                // An error status with a JSON body still reaches onSuccess, so callers must check
                // isSuccess. If decoding, parsing or onSuccess throws, the original VolleyError is
                // reported instead.
                try {
                    // エラーレスポンスをパースして成功コールバックへ渡す。
                    final String jsonString = new String(volleyError.networkResponse.data, "utf-8");
                    final JSONObject jsonObject = new JSONObject(jsonString);
                    fCallback.onSuccess(DmmApiResponseParser.parse(jsonObject, tagHelper.getResponseClass()));
                } catch (Exception e) {
                    // エラーレスポンスのパース、エラー通知
                    fCallback.onVolleyError(volleyError);
                }
            }
        };

        // リクエストオブジェクト生成
        int method = helper.getMethod();
        String endpoint = helper.getEndpoint();
        JSONObject body = helper.getJson();
        // The body is null when getJson failed. The helper is set as the tag next, and both
        // listeners rely on it to find the response class.
        mRequest = new DmmOAuthJsonObjectRequest(method, endpoint, body, listener, errorListener);

        // タグに渡されたhelperを積んでおく
        mRequest.setTag(helper);
    }

    /**
     * Volleyリクエストを取得する。
     * @return mRequest
     */
    public DmmOAuthJsonObjectRequest getRequest() {
        return mRequest;
    }
    
    /**
     * Setter for RetryPolicy.
     * Volley request has default retry policy. If you do not want to retry, you should specify policy like here. 
     * @param policy retry policy for the Volley request
     * @return Current DmmApiRequest instance
     */
    public DmmApiRequest setRetryPolicy(RetryPolicy policy) {
    	// Returns this so the call can be chained right after the constructor.
    	mRequest.setRetryPolicy(policy);
    	return this;
    }
}
