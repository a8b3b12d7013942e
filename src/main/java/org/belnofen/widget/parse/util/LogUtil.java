/*
 * Formats a throwable as its toString followed by one " -> file@method@line" entry per stack
 * frame, each ending in a newline, to log as one string.
 */
package org.belnofen.widget.parse.util;

public class LogUtil {

    public static String errorMsg(Throwable e) {
        StringBuffer xRST = new StringBuffer(e.toString());
        for (StackTraceElement stackError : e.getStackTrace()) {
            xRST.append(" -> ")
                    .append(stackError.getFileName())
                    .append("@")
                    .append(stackError.getMethodName())
                    .append("@")
                    .append(stackError.getLineNumber())
                    .append("\n");
        }

        return xRST.toString();
    }
}
