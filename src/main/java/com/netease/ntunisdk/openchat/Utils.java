/*
 * Derives a string key by hashing the concatenated parts with MD5.
 */
package com.netease.ntunisdk.openchat;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Utils {
    /**
     * generate key
     * key = md5(all parts concatenated)
     * @param parts     parts of the key
     * @return          key
     */
    public static String genKey(String... parts) {
        // A null part is appended as the text "null", so genKey("a", null) hashes "anull". Only an
        // all-empty result returns "".
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        String str = builder.toString();
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return genSimpleMD5(str);
    }

    private static String genSimpleMD5(String source) {
        String key;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The source is encoded with the platform default charset, and the digest is read as a
            // positive number written in base 16. Any exception gives "".
            md5.update(source.getBytes());
            BigInteger hash = new BigInteger(1, md5.digest());
            key = hash.toString(16);
        }
        catch (Exception e) {
            return "";
        }
        return key;
    }
}
