/*
 * Produces the signed request fields: a per-call timestamp, an 18-character random nonce, a
 * date-bound token and an MD5 signature over code, roleId, nonce, timestamp and that token.
 * getAuthConfig runs the steps in order because the signature needs the token, which needs the
 * timestamp; roleId feeds the signature but is not returned. Both hashes are lowercase hex MD5 of
 * a query-like string with all spaces removed. The nonce comes from a rejection-sampling generator
 * over a SecureRandom.
 */
package org.belnofen.widget.util;

import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Random;

public class AuthUtil {
    private static final String DEFAULT_TOKEN = "YOUR_DEFAULT_TOKEN";
    private static final Random RANDOM = new SecureRandom();

    /**
     * The result holds sign, nonce, ts and code; the sign can only be checked by rebuilding the
     * same strings from these fields, the roleId and the token.
     */
    public static JSONObject getAuthConfig(String code, String roleId) {
        Long ts = System.currentTimeMillis();
        String nonce = getNonce();
        String dynamicToken = getDynamicToken(code, ts,  DEFAULT_TOKEN);
        String sign = getSign(code, roleId, nonce, ts, dynamicToken);

        JSONObject result = new JSONObject();
        result.put("sign", sign);
        result.put("nonce", nonce);
        result.put("ts", ts);
        result.put("code", code);
        return result;
    }

    /**
     * The date is the calendar day of ts at the GMT+8 offset, written as eight digits yyyyMMdd, so
     * the token is the same for every call within one such day and changes at its midnight.
     */
    public static String getDynamicToken(String code, Long ts, String token) {
        Date date = new Date(ts);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String formatDate = date.toInstant().atZone(ZoneId.of("GMT+8")).toLocalDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
            String string = "code=" + code + "&date=" + formatDate + "&token=" + token;
            string = string.replace(" ", "");
            return toHex(string).toLowerCase();
        }else{
            Log.i("[widget_sdk]", "SDK版本过低，获取token失败");
            return DEFAULT_TOKEN;
        }
    }

    public static String getSign(String code, String roleId, String nonce, Long ts, String token) {
        // A null roleId is signed as empty, giving "&roleId=&nonce=" rather than the text null.
        if (roleId == null) {
            roleId = "";
        }
        String string = "code=" + code + "&roleId=" + roleId + "&nonce=" + nonce + "&ts=" + ts + "&token="  + token;
        // Spaces are stripped from the whole string, including any inside code or roleId, before
        // hashing.
        string = string.replace(" ", "");
        return toHex(string).toLowerCase();
    }

    public static String getNonce() {
        return randomAlphanumeric(18);
    }

    /**
     * Returns 32 hex characters, two per MD5 byte, or an empty string if UTF-8 or MD5 is
     * unavailable.
     */
    public static String toHex(String text) {
        try {
            byte[] textBytes = text.getBytes("utf-8");
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            byte[] input = md5Digest.digest(textBytes);
            char[] hexChars = "0123456789ABCDEF".toCharArray();
            StringBuilder hexBuilder = new StringBuilder(input.length * 2);
            for (int i = 0; i < input.length; i++) {
                // Masking with 0xF undoes sign extension: byte -89 (0xA7) shifted right gives -6,
                // and -6 & 0xF is 10, so the pair written is A then 7.
                hexBuilder.append(hexChars[(input[i] >> 4) & 0xF]);
                hexBuilder.append(hexChars[(input[i]) & 0xF]);
            }
            return hexBuilder.toString();
        } catch (Exception e) {
            Log.e("[widget_sdk]", "toHex error:\n" + e.getMessage());
            return "";
        }
    }

    public static String randomAlphanumeric(int count) {
        return AuthUtil.random(count, 0, 0, true, true, (char[]) null, AuthUtil.RANDOM);
    }

    /**
     * With start and end both 0 and letters or numbers requested, the range becomes space (32) up
     * to but excluding z+1 (123), a gap of 91 code points from which only letters and digits are
     * kept.
     */
    private static String random(int count, int start, int end, boolean letters, boolean numbers, char[] chars, Random random) {
        if(count == 0) {
            return "";
        }
        if(count < 0) {
            throw new IllegalArgumentException("Requested random string length " + count + " is less than 0.");
        }
        if(chars != null && chars.length == 0) {
            throw new IllegalArgumentException("The chars array must not be empty");
        }

        if (start == 0 && end == 0) {
            if (chars != null) {
                end = chars.length;
            } else {
                if(!letters && !numbers) {
                    end = Character.MAX_CODE_POINT;
                } else {
                    end = 'z' + 1;
                    start = ' ';
                }
            }
        } else if (end <= start) {
            throw new IllegalArgumentException("Parameter end (" + end + ") must be greater than start (" + start + ")");
        }

        if (chars == null && (numbers && end <= '0' || letters && end <= 'A')) {
            throw new IllegalArgumentException("Parameter end (" + end + ") must be greater then (48) for generating digits " +
                    "or greater then (65) for generating letters.");
        }

        StringBuilder buffer = new StringBuilder(count);
        int gap = end - start;

        // The outer loops never repeat, because the inner loop always ends in the return below.
        while(true) {
            while(true) {
                while(count-- != 0) {
                    int codePoint;
                    if (chars == null) {
                        codePoint = random.nextInt(gap) + start;
                        // skip unassigned, private-use and surrogate code points
                        switch(Character.getType(codePoint)) {
                            case 0:
                            case 18:
                            case 19:
                                // Incrementing undoes the post-decrement, so this slot is drawn
                                // again.
                                ++count;
                                continue;
                        }
                    } else {
                        codePoint = chars[random.nextInt(gap) + start];
                    }

                    int numberOfChars = Character.charCount(codePoint);
                    // A code point that needs two chars is redrawn when only one slot remains, so
                    // the result never exceeds count chars.
                    if (count == 0 && numberOfChars > 1) {
                        ++count;
                    } else if ((!letters || !Character.isLetter(codePoint)) && (!numbers || !Character.isDigit(codePoint)) && (letters || numbers) ) {
                        ++count;
                    }else {
                        buffer.appendCodePoint(codePoint);
                        // A two-char code point uses up an extra slot.
                        if(numberOfChars == 2) {
                            --count;
                        }
                    }
                }
                return buffer.toString();
            }
        }
    }
}
