package com.galratix.android.api;

import java.util.Map;

/**
 * API通信用レスポンスクラス。
 * This class holds a response of the official API.
 */
public class DmmApiResponse {

    protected String mResultCode;
    protected Map<String, Object> mResultJson;
    protected int mErrorNo;
    protected String mErrorMessage;

    /**
     * コンストラクタ。
     * @param resultCode ステータスコード(成功: "ok")
     * @param resultJson リザルトJSON
     * @param errorNo エラーナンバー
     * @param errorMessage エラーメッセージ
     */
    protected DmmApiResponse(String resultCode, Map<String, Object> resultJson,
            Integer errorNo, String errorMessage) {
        // The parser locates this constructor by reflection with exactly (String, Map, Integer,
        // String), so subclasses must declare the same signature.
        mResultCode = resultCode;
        mResultJson = resultJson;
        // Unboxing throws NullPointerException on a null errorNo; the parser always passes a
        // value, 0 when error_no is absent.
        mErrorNo = errorNo;
        mErrorMessage = errorMessage;
    }

    /**
     * レスポンスが成功かどうかを成否を判断するためのメソッド。
     *
     * @return 成功可否
     */
    public boolean isSuccess() {
        // Case-insensitive, so "OK" also counts as success; a missing code means failure.
        return mResultCode != null && mResultCode.equalsIgnoreCase("ok");
    }

    /**
     * リザルトコードを取得。
     * @return String mResultCode
     */
    public String getResultCode() {
        return mResultCode;
    }

    /**
     * リザルトJSONを取得。
     * @return Map&lt;String, Object&gt; mResultJson
     */
    public Map<String, Object> getResultJson() {
        return mResultJson;
    }

    /**
     * エラーメッセージを取得。
     * @return String DmmApiResponse.mErrorMessage
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * エラーナンバーを取得。
     * @return int mErrorNo
     */
    public int getErrorNo() {
    	return mErrorNo;
    }
}
