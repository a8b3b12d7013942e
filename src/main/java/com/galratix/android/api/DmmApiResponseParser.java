/*
 * Turns an API's JSON body into an instance of a caller-chosen DmmApiResponse subclass, for both
 * normal replies and error bodies from DmmApiRequest's listeners. decode reads the four top-level
 * keys into a private JsonResponse holder and copies result one level deep into a HashMap. parse
 * then passes those values to the subclass's (String, Map, Integer, String) constructor by
 * reflection. A JSON type mismatch or a missing constructor surfaces as a checked exception, which
 * those listeners report through a callback.
 */
package com.galratix.android.api;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restレスポンス用(JSON形式)のパーサ。
 */
public class DmmApiResponseParser {

    /**
     * resultキー。
     */
    public static interface ResultJsonKeys {
        public static final String CODE = "code";
        public static final String RESULT = "result";
        public static final String ERROR_NO = "error_no";
        public static final String ERROR_MESSAGE = "error_message";
    }

    /**
     * デコード結果の保持用。
     */
    private static class JsonResponse {

        private String code;
        private Map<String, Object> result;
        private int errorNo;
        private String errorMessage;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public Map<String, Object> getResult() {
            return result;
        }

        public void setResult(Map<String, Object> result) {
            this.result = result;
        }

        public int getErrorNo() {
            return errorNo;
        }

        public void setErrorNo(int errorNo) {
            this.errorNo = errorNo;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    /**
     * レスポンス読み取り。
     *
     * @param json レスポンスJSON
     * @param responseClass 読み取り先DmmApiResponseクラス
     * @return レスポンスのクラスDmmApiResponse
     * @throws NoSuchMethodException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws JSONException
     */
    public static DmmApiResponse parse(JSONObject json, Class<? extends DmmApiResponse> responseClass) throws
            NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, JSONException {
        // パースする
        JsonResponse jsonResponse = decode(json);

        // レスポンスクラスを生成
        DmmApiResponse response = null;
        // Subclasses must declare exactly this parameter list, since the lookup matches Integer,
        // not int; without it this throws NoSuchMethodException.
        Constructor<? extends DmmApiResponse> constructor = responseClass.getDeclaredConstructor(String.class, Map.class, Integer.class, String.class);
        if (null != constructor) {
            // errorNo is boxed to Integer here, so an absent error_no arrives as 0 and an absent
            // code as null, which isSuccess treats as failure.
            response = constructor.newInstance(jsonResponse.code, jsonResponse.result, jsonResponse.errorNo, jsonResponse.errorMessage);
        }
        return response;
    }

    /**
     * デコード。
     * トップのみ。
     *
     * @param json JSON
     * @return JsonResponse
     * @throws JSONException
     */
    private static JsonResponse decode(JSONObject json) throws JSONException {
        JsonResponse jsonResponse = new JsonResponse();
        
        // トップレベルのキーを読む
        if (json.has(ResultJsonKeys.CODE)) {
            jsonResponse.setCode(json.getString(ResultJsonKeys.CODE));
        }
        if (json.has(ResultJsonKeys.ERROR_NO)) {
            // getInt throws JSONException when error_no cannot be read as a number, and that
            // aborts the whole parse.
            jsonResponse.setErrorNo(json.getInt(ResultJsonKeys.ERROR_NO));
        }
        if (json.has(ResultJsonKeys.ERROR_MESSAGE)) {
            jsonResponse.setErrorMessage(json.getString(ResultJsonKeys.ERROR_MESSAGE));
        }

        // resultはMapに格納
        if (json.has(ResultJsonKeys.RESULT)) {
            // getJSONObject throws if result holds anything but an object, such as an array or
            // JSON null.
            JSONObject result = json.getJSONObject(ResultJsonKeys.RESULT);
            Map<String, Object> resultMap = new HashMap<String, Object>();
            
            for (Iterator<String> iter = result.keys(); iter.hasNext();) {
                String key = iter.next();
                if (result.has(key)) {
                    // Values are stored as org.json returns them, so nested objects and arrays
                    // stay JSONObject or JSONArray, and JSON null stays JSONObject.NULL.
                    resultMap.put(key, result.get(key));
                }
            }
            jsonResponse.setResult(resultMap);
        }
        
        return jsonResponse;
    }
}
