package com.galratix.doa.util.codec;

/**
 * Base64 デコーダ. JWT の各部 (URL セーフ、パディングなし) も通常の Base64 も受け付ける.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Base64 文字列をデコードします.
     *
     * @param base64String デコード対象
     * @return デコード後データ
     */
    public static byte[] decodeBase64(final String base64String) {
        // Turns URL-safe '-' and '_' back into '+' and '/'. Bad input throws
        // IllegalArgumentException, and null throws NullPointerException.
        return android.util.Base64.decode(base64String.replace('-', '+').replace('_', '/'),
                android.util.Base64.DEFAULT);
    }
}
