/*
 * Holds the fields of a sandbox login reply. The constructor lets the superclass interpret the
 * whole reply map first. Only when isSuccess is true and "data" is a nested map does parseData
 * copy each known key as a string. Any field stays null if the reply failed, "data" is missing or
 * not a map, or that key is absent or null. The getters only return the stored values.
 */
package com.galratix.android.api.sandbox.login;

import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;

import java.util.Map;

/**
 * Sandboxログインレスポンスから呼び出したデータをまとめて保持する
 *
 */
public class DmmSandboxLoginResponse extends DmmSandboxApiResponse {
    
    /**
     * Key names looked up inside the "data" map of the reply, not at its top level.
     */
    private interface JsonKey {
        /** ユーザー固有ID */
        public static final String MEMBER_ID = "memberId";
        
        /** プレイヤーID */
        public static final String UNIQUE_ID = "uniqueId";
        
        /** セキュアID */
        public static final String SECURE_ID = "secureId";
        
        /** 自動ログイントークン */
        public static final String AUTO_LOGIN_TOKEN = "autoLoginToken";
        
        /** メール送信のONOFFフラグ */
        public static final String SEND_MAIL_FLAG = "sendMailFlg";
        
        /** ログインデバイス */
        public static final String LOGIN_DEVICE = "loginDevice";
        
        /**
         * The value under this key is stored in mAppAutoLoginToken.
         */
        public static final String APP_TOKEN = "appToken";
        
        /**
         * The value under this key is stored in mErrorUrl.
         */
        public static final String URL = "url";

        public static final String GRADE = "grade";

    }
    
    /** ユーザー固有ID */
    private String mMemberId;
    
    /** プレイヤー固有ID */
    private String mUniqueId;
    
    /** セキュアID */
    private String mSecureId;
    
    /** 自動ログイントークン */
    private String mAutoLoginToken;
    
    /** メール送信のONOFFフラグ */
    private String mSendMailFlag;
    
    /** ログインデバイス */
    private String mLoginDevice;
    
    private String mAppAutoLoginToken;
    
    private String mErrorUrl;

    private String mGrade;
    
    /**
     * Sandboxログインレスポンス
     *
     * @param responseJson
     */
    public DmmSandboxLoginResponse(final Map<String, Object> responseJson) {
        // Success is decided by the superclass from the same map, so it must be constructed before
        // isSuccess is consulted.
        super(responseJson);
        
        if (super.isSuccess()) {
            // instanceof is false for null, so a missing "data" entry or one that is not an object
            // leaves every field null instead of throwing.
            if (responseJson.get("data") instanceof Map) {
                // The cast cannot be checked at runtime; the nested map is assumed to have string
                // keys.
                @SuppressWarnings("unchecked")
                final Map<String, Object> data = (Map<String, Object>)
                                                    responseJson.get("data");
                parseData(data);
            }
        }
        
    }
    
    /**
     * データ取得
     * @param data
     */
    private void parseData(final Map<String, Object> data) {
        // Each value is turned into text with toString, so a numeric member ID such as 12345 is
        // stored as "12345", and an absent key leaves the field null.
        Object object = data.get(JsonKey.MEMBER_ID);
        if (object != null) {
            mMemberId = object.toString();
        }
        
        object = data.get(JsonKey.UNIQUE_ID);
        if (object != null) {
            mUniqueId = object.toString();
        }
        
        object = data.get(JsonKey.SECURE_ID);
        if (object != null) {
            mSecureId = object.toString();
        }
        
        object = data.get(JsonKey.AUTO_LOGIN_TOKEN);
        if (object != null) {
            mAutoLoginToken = object.toString();
        }
        
        object = data.get(JsonKey.SEND_MAIL_FLAG);
        if (object != null) {
            mSendMailFlag = object.toString();
        }
        
        object = data.get(JsonKey.LOGIN_DEVICE);
        if (object != null) {
            mLoginDevice = object.toString();
        }
        
        // The key is "appToken", but the value lands in the field and getter named for the app
        // auto-login token.
        object = data.get(JsonKey.APP_TOKEN);
        if (object != null) {
            mAppAutoLoginToken = object.toString();
        }
        
        object = data.get(JsonKey.URL);
        if (object != null) {
            mErrorUrl = object.toString();
        }
        
        // As with every key above, a missing grade is not an error; getGrade then returns null.
        object = data.get(JsonKey.GRADE);
        if (object != null) {
            mGrade = object.toString();
        }
    }
    
    /**
     * @return ユーザー固有ID
     */
    public String getMemberId() {
        // Null unless a successful reply carried memberId inside its data map.
        return mMemberId;
    }
    
    /**
     * @return プレイヤーID
     */
    public String getUniqueId() {
        return mUniqueId;
    }
    
    /**
     * @return セキュアID
     */
    public String getSecureId() {
        return mSecureId;
    }
    
    /**
     * @return 自動ログイントークン
     */
    public String getAutoLoginToken() {
        return mAutoLoginToken;
    }
    
    /**
     * @return SendMailFlag
     */
    public String getSendMailFlag() {
        return mSendMailFlag;
    }
    
    /**
     * @return LoginDevice
     */
    public String getLoginDevice() {
        return mLoginDevice;
    }
    
    /**
     * @return AppAutoLoginToken
     */
    public String getAppAutoLoginToken() {
        return mAppAutoLoginToken;
    }
    
    /**
     * @return ErrorUrl
     */
    public String getErrorUrl() {
        return mErrorUrl;
    }
    
    /**
     * @return Grade
     */
    public String getGrade() {
        return mGrade;
    }
    
}
