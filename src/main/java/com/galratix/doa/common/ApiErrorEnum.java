/*
 * Maps each error code a server API can return to the Japanese message shown to the user for it.
 * Two codes in the E8 range cover a failed network connection and an already registered member.
 * Each constant's name equals its code string, which is what lets getError find an entry from a
 * raw code by enum name lookup. Callers read getErrorCode and getErrorMessage from the constant
 * they get back, and a null from getError means the code is not defined here.
 */
package com.galratix.doa.common;

public enum ApiErrorEnum {
    /**
     * Each message already begins with its own code, so callers need not prefix the code again
     * when showing it.
     */
    E999999("E999999", "E999999　未知のエラーが発生しました。インターネットとの接続をチェックしてください。"),
    E210001("E210001", "E210001　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210002("E210002", "E210002　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210004("E210004", "E210004　アカウントは利用停止中\u3066\u3099す。再びログインするにはパスワードの再設定が必要となります。"),
    E210005("E210005", "E210005　アカウントは不正に利用された可能性\u304b\u3099あります。再びログインするにはパスワードの再設定が必要となります。下記ボタンから再設定を行ってください。"),
    E210006("E210006", "E210006　ユーザーIDまたはパスワードが正しくありません。"),
    E210007("E210007", "E210007　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210008("E210008", "E210008　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210009("E210009", "E210009　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210010("E210010", "E210010　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210011("E210011", "E210011　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210012("E210012", "E210012　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210013("E210013", "E210013　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210017("E210017", "E210017　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210018("E210018", "E210018　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E210019("E210019", "E210019　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E100000("E100000", "E100000　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E100011("E100011", "E100011　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E100021("E100021", "E100021　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E100031("E100031", "E100031　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E100041("E100041", "E100041　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E100050("E100050", "E100050　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),
    E100060("E100060", "E100060　システムエラーが発生しました。もうしばらく待って再度アクセスして頂くか、DMM.comサポートセンターまでご連絡ください。"),

    E800000("E800000", "E800000 ネットワークに接続できませんでした。"),
    E800001("E800001", "E800001 会員登録済みです。");
    
    private final String errorCode;
    private final String errorMessage;
    
    ApiErrorEnum(final String errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
    
    public String getErrorCode() {
        return errorCode;
    }
    
    public String getErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Enum.valueOf matches the exact, case-sensitive constant name, so "E210006" yields E210006
     * while "e210006" or "E210003" yields null. A null code makes valueOf throw
     * NullPointerException, which is also turned into null, so callers must check the result for
     * null rather than catch anything.
     */
    public static ApiErrorEnum getError(String errorCode) {
        ApiErrorEnum aee = null;
        try {
            aee = ApiErrorEnum.valueOf(ApiErrorEnum.class, errorCode);
        } catch (IllegalArgumentException | NullPointerException e) {
        }
        return aee;
    }
}
