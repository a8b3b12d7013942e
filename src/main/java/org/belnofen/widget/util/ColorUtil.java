/*
 * Turns a hex color with an optional hash into an ARGB int: eight digits are read as RRGGBBAA with
 * alpha moved to the front, and six digits get alpha FF, so #FF0000 becomes 0xFFFF0000.
 */
package org.belnofen.widget.util;

public class ColorUtil {

    public static int hexStr2Rgb(String argbStr) {
        String substring = argbStr.replace("#", "");
        if (substring.length() == 8) {
            substring = substring.substring(6) + substring.substring(0, 6);
        }

        if (substring.length() == 6) {
            substring = "FF" + substring;
        }

        return (int)Long.parseLong(substring.toUpperCase(), 16);
    }
}
