/*
 * Builds request signatures. getSign joins the chosen keys' values and the token into one string,
 * hashes it with MD5 and returns the digest as hex. randomAlphanumeric makes random strings from a
 * 62-character alphabet.
 */
package org.belnofen.widget.parse.util;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Signs the widget requests: the lower-case MD5 of "k=v&...&token=token" over SIGN_KEYS.
 */
public class SignUtil {
    /**
     * Keys are joined in this order, so reordering them changes every signature.
     */
    public static final String[] SIGN_KEYS = {"gameId", "roleId", "nonce", "ts"};
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();

    public static String randomAlphanumeric(int count) {
        StringBuilder buffer = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Each character is drawn uniformly from the 62 letters and digits by nextInt; a count
            // of 0 gives an empty string.
            buffer.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return buffer.toString();
    }

    /**
     * A missing value is signed as an empty string; spaces are removed before hashing.
     */
    public static String getSign(JSONObject params, String[] keys, String token) {
        StringBuilder string = new StringBuilder();
        for (String key : keys) {
            String value = params.getString(key);
            // Example: gameId g1, roleId "r 1", no nonce or ts, and token T give
            // "gameId=g1&roleId=r 1&nonce=&ts=&token=T", which is hashed as "...roleId=r1..." once
            // spaces are removed.
            string.append(key).append('=').append(value == null ? "" : value).append('&');
        }
        string.append("token=").append(token);
        try {
            byte[] input = MessageDigest.getInstance("MD5").digest(string.toString().replace(" ", "").getBytes("utf-8"));
            StringBuilder hex = new StringBuilder(input.length * 2);
            for (byte b : input) {
                // Masking to 0..255 with a two-digit format gives exactly two lower-case hex
                // digits per byte, so the 16-byte MD5 becomes 32 characters.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // A failure gives an empty signature instead of an exception.
            return "";
        }
    }
}
