/*
 * Null-safe string checks. isBlank trims first, so "  " counts as blank but not as empty.
 */
package com.galratix.doa.util;

/**
 * 文字列ユーティリティ.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return null または空文字の場合 true
     */
    public static boolean isEmpty(final String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return null、空文字、または空白のみの場合 true
     */
    public static boolean isBlank(final String str) {
        return str == null || str.trim().length() == 0;
    }
}
