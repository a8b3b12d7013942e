/*
 * Maps client-side error codes to display messages and finds a constant from its code string by
 * enum name.
 */
package com.galratix.doa.common;

public enum SdkErrorEnum {
    /**
     * This message carries a %s placeholder, so it must be filled, for example with String.format,
     * before display.
     */
    SE00820("SE00820", "SE00820　指定されたクラスが見つかりません：%s"),
    SE00821("SE00821", "SE00821　Internetと繋がらないので、確認してください。"),
    SE00357("SE00357", "SE00357　設定ファイルが見つかりません、Assetsフォルダに置いてください。"),
    SE00358("SE00358", "SE00358　設定ファイルが解析できません。");
    
    private final String errorCode;
    private final String errorMessage;
    
    SdkErrorEnum(final String errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
    
    public String getErrorCode() {
        return errorCode;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    public static SdkErrorEnum getError(String errorCode) {
        SdkErrorEnum see = null;
        // A null code returns null early, and an unknown code returns null through the caught
        // exception.
        if (errorCode == null) {
            return see;
        }
        try {
            see = SdkErrorEnum.valueOf(SdkErrorEnum.class, errorCode);
        } catch (IllegalArgumentException e) {
        }
        return see;
    }
}
