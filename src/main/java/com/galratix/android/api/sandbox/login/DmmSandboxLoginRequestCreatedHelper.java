/*
 * Builds the POST request for the sandbox smartphone login endpoint. The constructor passes a
 * fixed endpoint to the superclass and stores the login ID, password and application ID.
 * getPostParameter packs the credentials and a set of fixed default values into one JSON string
 * under "params". That string is sent next to the command as "message" and the application ID as
 * "appid". The reply is parsed through getSandboxResponseClass, which names
 * DmmSandboxLoginResponse, while getResponseClass and getParameter both return null.
 */
package com.galratix.android.api.sandbox.login;

import com.android.volley.Request;
import com.galratix.android.api.DmmApiRequestCreatedHelper;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sandboxサーバーと通信を行う為のログインヘルパー
 *
 */
public class DmmSandboxLoginRequestCreatedHelper extends DmmApiRequestCreatedHelper {
    
    /** エンドポイントURL */
    private static final String ENDPOINT_URL = "http://sandbox-login.example/sp/api/android/";
    
    /** Sandboxログインコマンド */
    public static final String SANDBOX_LOGIN_COMMAND = "Auth.LoginSmartPhone";
    
    /**
     * JSON key names inside the serialized "params" object; DefaultValue holds the constant values
     * sent for the keys the caller does not supply.
     */
    private interface ApiKey {
        
        /** DMMログインID */
        public static final String LOGIN_ID = "loginId";
        
        /** DMMログインパスワード */
        public static final String PASSWORD = "password";
        
        /** 来場ステータス */
        public static final String JP_STATUS = "jpStatus";
        
        /** 年齢認証結果 */
        public static final String IS_ADULT = "isAdult";
        
        /** クライアントアドレス */
        public static final String REMOTE_ADDRESS = "remoteAddress";
        
        /** DMMログイン種別 */
        public static final String KIND = "loginKind";
        
        /** リクエスト言語 */
        public static final String HTTP_ACCEPT_LANGUAGE = "httpAcceptLanguage";
        
        /** ユーザーエージェント */
        public static final String USER_AGENT = "userAgent";
        
        /** 端末固有ID */
        public static final String UUID = "appTerminalId";
        
        /**
         * These values go into every login request unchanged, so each login reports the same visit
         * status, age result, login kind and language "ja", with an empty client address.
         */
        public interface DefaultValue {
            
            /** 来場ステータス */
            public static final String JP_STATUS = "1";
            
            /** 年齢認証結果 */
            public static final String IS_ADULT = "1";
            
            /** クライアントアドレス */
            public static final String REMOTE_ADDRESS = "";
            
            /** DMMログイン種別 */
            public static final String KIND = "dmmportal";
            
            /** リクエスト言語 */
            public static final String HTTP_ACCEPT_LANGUAGE = "ja";
        }
    }
    
    /** DMMログインID */
    private String mLoginId;
    
    /** DMMログインパスワード */
    private String mPassword;
    
    /** アプリケーションID */
    private String mApplicationId;
    
    /**
     * コンストラクタ
     *
     * @param loginId
     * @param password
     * @param applicationId
     */
    public DmmSandboxLoginRequestCreatedHelper(final String loginId, final String password,
            final String applicationId) {
        // Every instance targets the same endpoint; only the credentials and application ID differ
        // between requests.
        super(ENDPOINT_URL);
        mLoginId       = loginId;
        mPassword      = password;
        mApplicationId = applicationId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCommand() {
        // The same constant is also written into the "message" post field by getPostParameter.
        return SANDBOX_LOGIN_COMMAND;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getParameter() {
        // Returns null; all request data is carried in the post body built by getPostParameter.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String> getPostParameter() {
        
        Map<String, String> map = new HashMap<String, String>();
        
        // The login fields are gathered in one JSON object so they can travel as a single string
        // value in the form map.
        JSONObject json = new JSONObject();
        
        try {
            json.put(ApiKey.LOGIN_ID, mLoginId);
            json.put(ApiKey.PASSWORD, mPassword);
            json.put(ApiKey.JP_STATUS, ApiKey.DefaultValue.JP_STATUS);
            json.put(ApiKey.IS_ADULT, ApiKey.DefaultValue.IS_ADULT);
            json.put(ApiKey.REMOTE_ADDRESS, ApiKey.DefaultValue.REMOTE_ADDRESS);
            json.put(ApiKey.KIND, ApiKey.DefaultValue.KIND);
            json.put(ApiKey.HTTP_ACCEPT_LANGUAGE, ApiKey.DefaultValue.HTTP_ACCEPT_LANGUAGE);
            
        } catch (final JSONException e) {
            // A JSONException is only logged, so the map below is still built and sent with
            // whatever keys were put before the failure.
            e.printStackTrace();
        }
        
        // Example: login ID "user", password "pw" and application ID "app" give {message:
        // "Auth.LoginSmartPhone", appid: "app", params:
        // "{\"loginId\":\"user\",\"password\":\"pw\",\"jpStatus\":\"1\",...}"}.
        map.put("message", getCommand());
        map.put("appid", mApplicationId);
        map.put("params", json.toString());
        
        return map;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getMethod() {
        return Request.Method.POST;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends DmmApiResponse> getResponseClass() {
        // Returns null because the reply for this command is described by getSandboxResponseClass
        // instead.
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class<? extends DmmSandboxApiResponse> getSandboxResponseClass() {
        
        // The response class is built from the decoded reply map, which its constructor takes as
        // its only argument.
        return DmmSandboxLoginResponse.class;
        
    }
    
}
