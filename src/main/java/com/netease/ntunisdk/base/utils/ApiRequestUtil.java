package com.netease.ntunisdk.base.utils;

import java.util.Map;
import java.util.UUID;

public class ApiRequestUtil {

    /**
     * Adds the protected-interface headers: a timestamp, optionally a nonce, and X-Client-Sign, the
     * HMAC-SHA256 under key of the request's sign text followed by the timestamp and the nonce.
     */
    public static void addSecureHeader(Map<String, String> headers, String key, String method, String url,
                                       String body, boolean withNonce) throws Exception {
        // The timestamp and nonce go into both the headers and the signed text, so each is made
        // once.
        String timestamp = String.valueOf(generateTimestamp());
        // Without a nonce nothing follows the timestamp in the signed text.
        String nonce = withNonce ? UUID.randomUUID().toString() : "";
        headers.put("X-Client-Timestamp", timestamp);
        if (withNonce) {
            headers.put("X-Client-Nonce", nonce);
        }
        // Example: method "get", url "/a", null body, timestamp 1000, no nonce signs "GET/a1000".
        headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(key, Crypto.getSignSrc(method, url, body) + timestamp + nonce));
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long generateTimestamp() {
        return System.currentTimeMillis();
    }
}
