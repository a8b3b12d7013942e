/*
 * Parses a hex color to an int keeping the low 32 bits: FF000000 gives -16777216.
 */
package org.belnofen.widget.parse.util;

public class ColorUtil {

    public static int hexStr2Rgb(String color) {
        long parseLong = 0;
        parseLong = Long.parseLong(color, 16);
        return (int) parseLong;
    }
}
