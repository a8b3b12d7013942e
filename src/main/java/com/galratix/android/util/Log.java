package com.galratix.android.util;

import com.galratix.android.sdk.olgid.DmmOlgId;

/**
 * ロガー.
 *
 */
public class Log {

    /**
     * コンストラクタ.
     */
    private Log() {
        // Do nothing
    }

    /**
     * デバッグログ.
     * @param message 出力メッセージ
     */
    ///CLOVER:OFF
    public static void d(final String message) {
        // 想定外の例外はCatchするようにする.
        try {
            // Logging happens only in sandbox mode; any failure here, including an uninitialized
            // DmmOlgId, is caught and dropped below.
            if (DmmOlgId.getInstance().isSandbox()) {
                android.util.Log.d("com.galratix.asdk.olgid", message);
            }
        } catch (Throwable t) {
            // ログ出力の失敗は無視する
        }
    }
    ///CLOVER:ON
}
