/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or an empty
 * string if the algorithm is unavailable.
 */
package org.belnofen.widget.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    // 定义加密算法，有MD5、SHA-1
    private static final String Algorithm = "MD5";

    public static String md5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance(Algorithm);
            byte[] digest = md5.digest(str.getBytes());
            // Signum 1 keeps the number positive, and BigInteger drops leading zeros: a digest
            // whose first byte is 0x0A prints as 31 digits, so the loop prepends one zero.
            String res = new BigInteger(1, digest).toString(16);
            while (res.length() < 32) { // 前补零
                res = "0" + res;
            }
            return res;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
