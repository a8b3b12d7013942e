package com.netease.ntunisdk.base.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    /**
     * HMAC-SHA256 of src under key, as lower-case hex.
     */
    public static String hmacSHA256Signature(String key, String src) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key and the text are both taken as UTF-8 bytes; a null key or src throws.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal(src.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : sign) {
            // Masking makes each byte two hex digits, e.g. -1 gives "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The signed text of a request: upper-case method, then the URL, then the body.
     */
    public static String getSignSrc(String method, String url, String body) {
        // A null body adds nothing, so it signs the same as an empty body.
        return method.toUpperCase() + url + (body == null ? "" : body);
    }
}
