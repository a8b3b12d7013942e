package com.galratix.android.api;

import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;
import com.galratix.android.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DmmApiRequestでリクエストを生成するためのヘルパ。
 * This class is helper class used in DmmApiRequest instances.
 */
public abstract class DmmApiRequestCreatedHelper {
    
    /**
     * コンストラクタ。
     *
     * @param endpoint アクセス先URI文字列
     */
    public DmmApiRequestCreatedHelper(String endpoint) {
        // Stored with no validation; on the server that Util.SERVER_URL_PROPERTY names, when it is set.
        mEndpoint = Util.toServerURL(endpoint);
    }

    /**
     * アクセス先URIを取得する。
     *
     * @return アクセス先URI
     */
    public String getEndpoint() {
        return mEndpoint;
    }

    /**
     * POSTメソッドのみ。パラメータだけ。
     *
     * @return POSTメソッド時のパラメータキー/バリューMap
     */
    public Map<String, String> getPostParameter() {
        // Returns null by default, meaning no POST parameters.
        return null;
    }

    /**
     * コマンドを取得する。
     *
     * @return コマンド文字列
     */
    public abstract String getCommand();
    
    /**
     * パラメータを取得する。
     * getJson()からも呼ばれる。
     * 
     * @return パラメータのキー/バリューMap。
     */
    public abstract Map<String, String> getParameter();
    
    /**
     * レスポンス型を示すDmmApiResponseクラスを取得する。
     * DmmApiResponseParserで使用する。
     * 
     * @return DMM APIレスポンス型
     */
    public abstract Class<? extends DmmApiResponse> getResponseClass();

    /**
     * サンドボックス用のレスポンス型を取得する。
     */
    public Class<? extends DmmSandboxApiResponse> getSandboxResponseClass() {
        // Returns null by default; subclasses override it to supply a sandbox response type.
        return null;
    }

    /**
     * リクエストメソッドを取得する。
     * 
     * @return Volleyのリクエストメソッド
     */
    public abstract int getMethod();

    /**
     * リクエスト時に渡すJSONを取得する。
     *
     * @return リクエスト時に渡すJSON
     */
    public JSONObject getJson() {
        // Builds {"command": getCommand(), "params": {...}}; command "x" with one entry a=1 gives
        // {"command":"x","params":{"a":"1"}}.
        JSONObject json = new JSONObject();
        try {
            // コマンド文字列をcommandキーに積む
            json.put("command", getCommand());

            // 引数のキー(String),バリュー(String)マップからparamsキーを構築
            JSONObject jsonParams = new JSONObject();
            Map<String, String> params = getParameter();
            // getParameter must not return null; the NullPointerException that follows is not
            // caught here.
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value removes the key instead of storing it, and a null key throws
                // JSONException.
                jsonParams.put(param.getKey(), param.getValue());
            }

            // paramsキーに積む
            json.put("params", jsonParams);

        } catch (JSONException e) {
            // On any JSONException the caller gets null, never a partly built object.
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * リクエストするAPIのエンドポイント。
     */
    protected String mEndpoint = null;
}
